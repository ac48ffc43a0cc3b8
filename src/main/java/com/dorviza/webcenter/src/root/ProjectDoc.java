package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A document's place in a project: the project and the folder (null at the project's root), with
 * one of the document's versions where it is given.
 */
public class ProjectDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    private String projectID;
    private String folderID;
    private String documentID;
    private String versionID;

    public String getProjectID() {
        return projectID;
    }

    public String getFolderID() {
        return folderID;
    }

    public String getDocumentID() {
        return documentID;
    }

    /** @return the document's version that the place is given with */
    public String getVersionID() {
        return versionID;
    }

    void load(String projectID, String folderID) {
        this.projectID = projectID;
        this.folderID = folderID;
    }

    void load(String projectID, String folderID, String documentID, String versionID) {
        load(projectID, folderID);
        this.documentID = documentID;
        this.versionID = versionID;
    }
}
