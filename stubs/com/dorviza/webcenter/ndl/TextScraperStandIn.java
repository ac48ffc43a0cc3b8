package com.dorviza.webcenter.ndl;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Stand-in for textscraper.exe, the native program that writes the SVG text layer of a document.
 * It cannot be had here; the script "textscraper.exe" in the folder
 * "native\NDLWebServer-WCR.app\Contents\Windows\" of the working directory runs this class with
 * the program's arguments: -timeout=seconds -out="folder" [-outputname="name"] "input". It reads
 * the text of a PDF (or PDF-based) document with Apache PDFBox and writes "name.svg" (the input's
 * base name by default) into the folder: one group per page, one text element per line, where the
 * line stands on the page. Exit codes: 1 the input is not found, 2 its format is not read, 3 the
 * SVG cannot be written, 4 the folder cannot be created.
 */
public final class TextScraperStandIn extends PDFTextStripper {

    private final StringBuilder svg = new StringBuilder();

    private TextScraperStandIn() {
        setSortByPosition(true);
    }

    public static void main(String[] args) {
        String out = null;
        String outputName = null;
        String input = null;
        for (String arg : args) {
            if (arg.startsWith("-out=")) {
                out = unquote(arg.substring(5));
            } else if (arg.startsWith("-outputname=")) {
                outputName = unquote(arg.substring(12));
            } else if (!arg.startsWith("-")) {
                input = unquote(arg);
            }
        }
        if (input == null || !new File(input).isFile()) {
            exit(1, "Input not found: " + input);
        }
        String text = null;
        try (PDDocument document = Loader.loadPDF(new File(input))) {
            text = new TextScraperStandIn().layer(document);
        } catch (IOException e) {
            exit(2, "Unsupported format: " + e);
        }
        File folder = new File(out == null ? "." : out);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            exit(4, "Cannot create " + folder);
        }
        File svg = new File(folder, (outputName != null ? outputName : FilenameUtils.getBaseName(input)) + ".svg");
        try {
            Files.write(svg.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            exit(3, "Cannot write " + svg + ": " + e);
        }
        System.out.println("Wrote " + svg);
    }

    private String layer(PDDocument document) throws IOException {
        float width = 0;
        float height = 0;
        for (int page = 1; page <= document.getNumberOfPages(); page++) {
            PDRectangle box = document.getPage(page - 1).getCropBox();
            svg.append(String.format(Locale.ROOT, "<g id=\"page%d\" transform=\"translate(0,%.2f)\">%n", page, height));
            setStartPage(page);
            setEndPage(page);
            writeText(document, Writer.nullWriter());
            svg.append("</g>\n");
            width = Math.max(width, box.getWidth());
            height += box.getHeight();
        }
        return String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%.2f\" height=\"%.2f\">%n", width, height)
                + svg + "</svg>\n";
    }

    @Override
    protected void writeString(String text, List<TextPosition> positions) {
        TextPosition first = positions.get(0);
        svg.append(String.format(Locale.ROOT, "<text x=\"%.2f\" y=\"%.2f\" font-size=\"%.2f\">%s</text>%n", first.getXDirAdj(),
                first.getYDirAdj(), first.getFontSizeInPt(), escape(text)));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unquote(String value) {
        return value.replace("\"", "");
    }

    private static void exit(int code, String message) {
        System.err.println(message);
        System.exit(code);
    }
}
