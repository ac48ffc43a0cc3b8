/*
 * Sets up the shared document data of the tests by running an SQL script from the classpath over a
 * connection from JBossDBConnectionWorkaround. It also writes files that tests use as stored
 * document content, either as raw bytes or as a one-page PDF built with PDFBox. The constants are
 * the object IDs of fixture rows that tests refer to. In the tests shown, load runs right after
 * the test server has started.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * The projects, documents and attribute values of the tests, from sql/documents-fixture.sql.
 */
public final class DocumentFixture {

    /**
     * These must match the IDs the script inserts; changing one here alone leaves tests pointing
     * at rows that do not exist.
     */
    public static final String PROJECT = "00001_0000000301";
    public static final String FOLDER = "00001_0000000401";
    public static final String COMPONENT_DOC = "00001_0000000501";
    public static final String COMPONENT = "00001_0000000601";
    public static final String FRONT = "00001_0000000602";
    public static final String BACK = "00001_0000000603";
    public static final String LID = "00001_0000000604";
    public static final String COLOR = "00001_0000000201";
    public static final String SIZE = "00001_0000000202";

    private DocumentFixture() {
    }

    public static void load() throws IOException, SQLException {
        load("/sql/documents-fixture.sql");
    }

    /** Runs the SQL script of the resource. */
    public static void load(String resource) throws IOException, SQLException {
        String script;
        // getResourceAsStream returns null for a missing resource, so a wrong path fails here with
        // a NullPointerException.
        try (InputStream in = DocumentFixture.class.getResourceAsStream(resource)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection con = JBossDBConnectionWorkaround.getConnection(); Statement stmt = con.createStatement()) {
            // Splits the script where a semicolon is followed by optional whitespace and a line
            // break, so every statement must end its line with the semicolon; a semicolon inside a
            // line does not split.
            for (String sql : script.split(";\\s*\n")) {
                // A piece holding only -- comment lines or blank space is skipped, so a trailing
                // comment or empty tail never reaches execute; a real statement runs with its
                // comment lines still included.
                if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
                    stmt.execute(sql);
                }
            }
        }
    }

    public static void write(File file, byte[] content) throws IOException {
        // Creates missing parent directories first, so files can go into a fresh store directory.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Writes a one-page PDF document that carries the text. */
    public static void writePdf(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                // Starts the text 72 points from the left edge and 700 points up from the bottom
                // of the default page size.
                content.newLineAtOffset(72, 700);
                content.showText(text);
                content.endText();
            }
            document.save(file);
        }
    }
}
