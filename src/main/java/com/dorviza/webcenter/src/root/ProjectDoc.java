package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A document in a project, with its latest version.
 */
public class ProjectDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    private String documentID;
    private String versionID;

    public String getDocumentID() {
        return documentID;
    }

    public String getVersionID() {
        return versionID;
    }

    void loaded(String documentID, String versionID) {
        this.documentID = documentID;
        this.versionID = versionID;
    }
}
