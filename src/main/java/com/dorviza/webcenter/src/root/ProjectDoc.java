package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A document's place in a project: the project and the folder (null at the project's root).
 */
public class ProjectDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    private String projectID;
    private String folderID;

    public String getProjectID() {
        return projectID;
    }

    public String getFolderID() {
        return folderID;
    }

    void load(String projectID, String folderID) {
        this.projectID = projectID;
        this.folderID = folderID;
    }
}
