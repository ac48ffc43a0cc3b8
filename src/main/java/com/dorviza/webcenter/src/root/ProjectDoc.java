package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A document where it stands in a project and folder, with one of its versions.
 */
public class ProjectDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String projectID;
    private final String documentID;
    private final String versionID;

    ProjectDoc(String projectID, String documentID, String versionID) {
        this.projectID = projectID;
        this.documentID = documentID;
        this.versionID = versionID;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getDocumentID() {
        return documentID;
    }

    public String getVersionID() {
        return versionID;
    }
}
