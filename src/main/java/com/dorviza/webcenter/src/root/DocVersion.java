/*
 * Holds the fields of one document version. Package-private mutators let only classes of this
 * package fill it: loaded sets the identity, category, file and type fields together and marks the
 * object loaded, while setApproval and setVersionCounter fill the approval and numbering fields
 * separately. getRevisionLetter is a static helper that turns a counter into bijective base-26
 * letters.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * One version of a document: its stored file and the attribute values of its category.
 */
public class DocVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String documentID;
    private String attributeCategoryID;
    private String fileName;
    private String docTypeID;
    /**
     * Stays false until loaded is called, so a new or unfilled object reports false.
     */
    private boolean loaded;
    private String approvalStatus;
    private int approvalCycle;
    private int versionCounter;

    public String getObjectID() {
        return objectID;
    }

    public String getDocumentID() {
        return documentID;
    }

    public String getAttributeCategoryID() {
        return attributeCategoryID;
    }

    /** @return the path of the version's file, relative to the file store */
    public String getFileName() {
        return fileName;
    }

    public String getDocTypeID() {
        return docTypeID;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Sets all file-related fields at once, so a loaded object never has some of them from an
     * earlier state.
     */
    void loaded(String objectID, String documentID, String attributeCategoryID, String fileName, String docTypeID) {
        this.objectID = objectID;
        this.docTypeID = docTypeID;
        this.documentID = documentID;
        this.attributeCategoryID = attributeCategoryID;
        this.fileName = fileName;
        this.loaded = true;
    }

    /**
     * @return the letters of the revision counter: 0 is A, 25 is Z, 26 is AA
     */
    public static String getRevisionLetter(int revisionCounter) {
        String letters = "";
        for (int n = revisionCounter + 1; n > 0; n = (n - 1) / 26) {
            letters = (char) ('A' + (n - 1) % 26) + letters;
        }
        return letters;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    /** @return 0 before a first approval cycle or once it is stopped, 1 while it runs, 2 once it ended */
    public int getApprovalCycle() {
        return approvalCycle;
    }

    void setApproval(String approvalStatus, int approvalCycle) {
        this.approvalStatus = approvalStatus;
        this.approvalCycle = approvalCycle;
    }

    /** @return the version's number in its document */
    public int getVersionCounter() {
        return versionCounter;
    }

    void setVersionCounter(int versionCounter) {
        this.versionCounter = versionCounter;
    }
}
