/*
 * Builds the two temporary link addresses by appending a path and query to the web application's
 * address.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.shared.util.Tuple5;

/**
 * The addresses of the temporary links to a document version's file and thumbnail.
 */
public final class TempDownloadConstants {

    private TempDownloadConstants() {
    }

    /** @return the address, under the web application's, of the link's file */
    public static String constructTempDownloadUrl(Tuple5<Long, String, String, String, Object> link, String docVersionID, String webURL) {
        // Nothing is put between webURL and the path, so webURL must end with a slash, and the ids
        // are appended without URL encoding.
        return webURL + "tempdownload?docverid=" + docVersionID + "&token=" + link.getB();
    }

    /** @return the address, under the web application's, of the link's thumbnail */
    public static String constructTempThumbnailUrl(Tuple5<Long, String, String, String, Object> link, String docVersionID, String webURL) {
        // Same form as the download address, with the thumbnail path instead.
        return webURL + "tempthumbnail?docverid=" + docVersionID + "&token=" + link.getB();
    }
}
