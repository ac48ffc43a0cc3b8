/*
 * Searches a folder tree for a file by name suffix, checking a folder's own files before its
 * subfolders. Subfolders are taken in name order and each one is searched fully before the next.
 */
package com.dorviza.webcenter.doctypes;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Finds the files that the viewer made of a document.
 */
public final class GraphicFileAssets {

    private GraphicFileAssets() {
    }

    /**
     * @param filter what else a file must pass; null for nothing else
     * @param recursive whether the folder's subfolders are searched too, after its own files
     * @return the path of the first file in the folder (by name) whose name ends with the
     *         extension, or null when there is none
     */
    public static String FindFileWithExtension(FileFilter filter, String dir, String ext, boolean recursive) throws IOException {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the path is not a folder or cannot be read, and then the
        // result is null, not an error.
        if (files == null) {
            return null;
        }
        // Sorting by path name makes the chosen file the same from run to run.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(ext) && (filter == null || filter.accept(file))) {
                return file.getCanonicalPath();
            }
        }
        if (recursive) {
            for (File file : files) {
                // Files are skipped here because the loop above already checked them.
                String found = file.isDirectory() ? FindFileWithExtension(filter, file.getPath(), ext, true) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
