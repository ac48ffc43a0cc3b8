/*
 * Serializable holder pairing a document id with a version id, filled through plain setters; both
 * fields start null and nothing checks them against each other.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The ids of a document and of its version, as an upload gives them.
 */
public class DocVersionPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String documentID;
    private String versionID;

    public String getDocumentID() {
        return documentID;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    public String getVersionID() {
        return versionID;
    }

    public void setVersionID(String versionID) {
        this.versionID = versionID;
    }
}
