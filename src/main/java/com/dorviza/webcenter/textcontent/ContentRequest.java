/*
 * Serializable request that names a version and, optionally, a project.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Asks the content manager for the content of a document version.
 */
public class ContentRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are final, so a request cannot point elsewhere after it is made.
     */
    private final String docVersionID;
    private final String projectID;

    public ContentRequest(String docVersionID) {
        // Leaves the project null when only the version is known.
        this(docVersionID, null);
    }

    /** @param projectID the project the version is asked for in */
    public ContentRequest(String docVersionID, String projectID) {
        this.docVersionID = docVersionID;
        this.projectID = projectID;
    }

    public String getDocVersionID() {
        return docVersionID;
    }

    public String getProjectID() {
        return projectID;
    }
}
