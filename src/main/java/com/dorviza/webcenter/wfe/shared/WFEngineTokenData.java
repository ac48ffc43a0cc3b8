/*
 * Carries a workflow token's payload: document version ids with parallel names, a set of ids the
 * current node has finished, a status key, recorded errors and the queue entry fields. The file
 * methods all look files up by their first index and change the id vector and the name vector at
 * that same index, so both stay aligned. The copy constructor can drop the file part while keeping
 * errors, status and entry fields. Getters hand out the live collections and the object itself,
 * not copies.
 */
package com.dorviza.webcenter.wfe.shared;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The data a workflow token carries from node to node: its files (document version ids, with their
 * names), which of them the current node is done with, the status shown for the node and the errors
 * met. It is kept with the token.
 */
public class WFEngineTokenData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * files and fileNames are parallel: fileNames.get(i) is always the name of files.get(i), which
     * getFileName, updateFile and removeFile all rely on.
     */
    private final Vector<String> files = new Vector<>();
    private final Vector<String> fileNames = new Vector<>();
    /**
     * Keyed by file id; setFileProcessed never checks that the id is one of files, so this set may
     * hold ids the token no longer carries.
     */
    private final Set<String> processedFiles = new HashSet<>();
    private final Vector<Pair<Integer, String>> errors = new Vector<>();
    /**
     * Starts as the empty string, meaning no status; it is never null unless a caller sets null.
     */
    private String status = "";
    private String entryID;
    private String entryStatus;

    public WFEngineTokenData() {
    }

    public WFEngineTokenData(WFEngineTokenData source) {
        this(source, false);
    }

    /** Copies the data, without its files when asked. */
    public WFEngineTokenData(WFEngineTokenData source, boolean withoutFiles) {
        // With withoutFiles the copy starts with no files and no processed marks. Errors, status
        // and entry fields are always copied, and addAll copies only references, so the Pair
        // objects are shared with the source.
        if (!withoutFiles) {
            files.addAll(source.files);
            fileNames.addAll(source.fileNames);
            processedFiles.addAll(source.processedFiles);
        }
        errors.addAll(source.errors);
        status = source.status;
        entryID = source.entryID;
        entryStatus = source.entryStatus;
    }

    /** @return the document version ids */
    public Vector<String> getFiles() {
        return files;
    }

    /** @return the file names, in the order of getFiles() */
    @SuppressWarnings("rawtypes")
    public Vector getFileNames() {
        return fileNames;
    }

    /** @return the name of the file, or null when the token does not hold it */
    public String getFileName(String fileID) {
        // indexOf returns the first match, so with a duplicate id the first entry's name is
        // returned.
        int i = files.indexOf(fileID);
        return i < 0 ? null : fileNames.get(i);
    }

    public void addFile(String fileID, String fileName) {
        files.add(fileID);
        fileNames.add(fileName);
    }

    /** Replaces the file by another one (a new version), under the name. */
    public void updateFile(String oldFileID, String newFileID, String fileName) {
        // An unknown old id leaves everything unchanged. Only the first matching entry is
        // replaced.
        int i = files.indexOf(oldFileID);
        if (i >= 0) {
            files.set(i, newFileID);
            fileNames.set(i, fileName);
            // The processed mark moves to the new id only if the old one had it. For example, if
            // "v1" was processed, updateFile("v1", "v2", n) leaves "v2" processed and "v1"
            // unmarked.
            if (processedFiles.remove(oldFileID)) {
                processedFiles.add(newFileID);
            }
        }
    }

    /** Removes the file and its name. */
    public void removeFile(String fileID) {
        int i = files.indexOf(fileID);
        if (i >= 0) {
            // i is an int, so Vector.remove(int) removes by position. That keeps the name at the
            // same index in step with the id.
            files.remove(i);
            fileNames.remove(i);
            processedFiles.remove(fileID);
        }
    }

    public void setFileProcessed(String fileID, boolean processed) {
        if (processed) {
            processedFiles.add(fileID);
        } else {
            processedFiles.remove(fileID);
        }
    }

    public boolean isFileProcessed(String fileID) {
        return processedFiles.contains(fileID);
    }

    /** @return whether the node is done with every file */
    public boolean allFilesProcessed() {
        // containsAll ignores extra ids in processedFiles. With no files at all it returns true.
        return processedFiles.containsAll(files);
    }

    /** @return the data itself, to copy from */
    public WFEngineTokenData getData() {
        // Returns this object itself, so a caller copying from it must use the copy constructor to
        // get separate collections.
        return this;
    }

    /** @return the id of the queue entry that a workflow server runs for the token */
    public String getEntryID() {
        return entryID;
    }

    public void setEntryID(String entryID) {
        this.entryID = entryID;
    }

    /** @return what was last seen of the queue entry ("NOT_FOUND" once the server did not hold it) */
    public String getEntryStatus() {
        return entryStatus;
    }

    public void setEntryStatus(String entryStatus) {
        this.entryStatus = entryStatus;
    }

    public String getStatus() {
        return status;
    }

    /** Sets the language key of the status shown for the node ("" for none). */
    public void setStatus(String status) {
        this.status = status;
    }

    /** Records an error: its code and the language key of its text. */
    public void addError(int code, String langKey) {
        // The int code is boxed into the pair; errors keep their insertion order and duplicates
        // are allowed.
        errors.add(new Pair<>(code, langKey));
    }

    public Vector<Pair<Integer, String>> getErrors() {
        return errors;
    }
}
