/*
 * A holder that package code fills in two parts: load sets the project and folder, and loaded sets
 * the document and version. Which parts are set depends on the lookup. Folder lookups fill only
 * the first part, name lookups only the second, and version or project listings both; unset fields
 * stay null.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A document's place in a project: the project and the folder (null at the project's root); or a
 * project's document of a name, with its latest version; or where a version's document stands.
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

    /** @return the document's id, as getDocumentID */
    public String getObjectID() {
        return documentID;
    }

    public String getDocumentID() {
        return documentID;
    }

    public String getVersionID() {
        return versionID;
    }

    void load(String projectID, String folderID) {
        this.projectID = projectID;
        this.folderID = folderID;
    }

    void loaded(String documentID, String versionID) {
        this.documentID = documentID;
        this.versionID = versionID;
    }
}
