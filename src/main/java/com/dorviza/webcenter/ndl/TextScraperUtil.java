/*
 * Decides by extension alone whether the text scraper reads a file, and sizes its background pool
 * from the processor count.
 */
package com.dorviza.webcenter.ndl;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * What the text scraper program reads, and how many copies of it run at once.
 */
public class TextScraperUtil {

    /** The extensions of the documents that the text scraper program reads: PDF and PDF-based formats. */
    private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("pdf", "ai");

    /** @return true when the text scraper program reads the file's type, by its extension */
    public static boolean supportedFileType(String path) {
        // Lowercasing with Locale.ROOT lets "x.PDF" match "pdf" in any default locale.
        return SUPPORTED_EXTENSIONS.contains(FilenameUtils.getExtension(path).toLowerCase(Locale.ROOT));
    }

    /** @return the number of scrapes run at once in the background: half the processors, at least one */
    public static int getExecCount() {
        // Integer division rounds down: 8 processors give 4, and 1 gives 0, which is lifted to 1.
        return Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
    }
}
