package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A document in its project.
 */
public class ProjectDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String objectID;
    private final String projectID;

    public ProjectDoc(String objectID, String projectID) {
        this.objectID = objectID;
        this.projectID = projectID;
    }

    /** @return the document's id */
    public String getObjectID() {
        return objectID;
    }

    public String getProjectID() {
        return projectID;
    }
}
