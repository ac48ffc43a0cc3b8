/*
 * Decides whether the viewer can show a document, first by the page list type id, then by the
 * lower-cased extension after the last dot of the document's name.
 */
package com.dorviza.webcenter.jsp;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * What the pages know of document types.
 */
public final class DocTypeIdUtils {

    /** The page list document type. */
    public static final String PAGE_LIST = "00001_0000000014";

    /** The file types that the viewer shows, by the name's extension. */
    private static final List<String> VIEWABLE_EXTENSIONS = Arrays.asList("pdf", "ai", "eps", "ps", "tif", "tiff",
            "jpg", "jpeg", "png", "gif", "bmp", "psd");

    private DocTypeIdUtils() {
    }

    /**
     * @return true when the viewer shows the document: a page list, or a file of a type it shows
     */
    public static boolean isViewableDocType(String docTypeID, String docName) {
        if (PAGE_LIST.equals(docTypeID)) {
            return true;
        }
        // Only the part after the last dot counts, so "Cover.Final.PDF" gives "pdf" and is shown.
        // A null name, or one without a dot, gives -1 and so false.
        int dot = docName == null ? -1 : docName.lastIndexOf('.');
        return dot >= 0 && VIEWABLE_EXTENSIONS.contains(docName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
