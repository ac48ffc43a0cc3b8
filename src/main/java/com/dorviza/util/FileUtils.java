/*
 * Static file helpers: picking a folder name that does not clash, recursive delete and UTF-8
 * reading through Commons IO, a writable-folder check, and taking the last name from a path.
 */
package com.dorviza.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Creates a folder of the name in the parent; when the name is taken, the name followed by
     * "_" and a number.
     *
     * @return the path of the folder created
     */
    public static String createUniqueFolder(File parent, String name) throws IOException {
        parent.mkdirs();
        File folder = new File(parent, name);
        // Tries the name, then name_1, name_2 and so on until mkdir succeeds; with "out" and
        // "out_1" taken the result is "out_2". A name held by a plain file also counts as taken.
        for (int i = 1; !folder.mkdir(); i++) {
            // A failed mkdir with no parent folder means the earlier mkdirs call failed; throwing
            // here ends the loop.
            if (!parent.isDirectory()) {
                throw new IOException("Cannot create a folder in " + parent);
            }
            folder = new File(parent, name + "_" + i);
        }
        return folder.getPath();
    }

    /** Deletes the folder and everything in it. */
    public static void deleteDirectory(File folder) throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(folder);
    }

    /** @return the file's text, read as UTF-8 */
    public static String readFileAsString(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * @param create whether a missing destination folder is created
     * @return whether the destination is a folder that can be written to
     */
    public static boolean checkDestinationUNCsAccessibility(String unc, boolean create) {
        File folder = new File(unc);
        if (create) {
            folder.mkdirs();
        }
        return folder.isDirectory() && folder.canWrite();
    }

    /** @return the last segment of the path or URI, after its last slash or backslash */
    public static String getFileName(String path) {
        // Takes the later of the two separators, so "a/b\c.txt" gives index 3 and "c.txt"; with no
        // separator the index is -1 and the whole string is returned.
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }
}
