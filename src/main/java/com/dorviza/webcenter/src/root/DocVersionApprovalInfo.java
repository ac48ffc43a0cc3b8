package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The approval of a document version in one stage.
 */
public class DocVersionApprovalInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String docVersionID;
    private String stageID;
    private String docID;
    private String projectID;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getDocVersionID() {
        return docVersionID;
    }

    public void setDocVersionID(String docVersionID) {
        this.docVersionID = docVersionID;
    }

    public String getStageID() {
        return stageID;
    }

    public void setStageID(String stageID) {
        this.stageID = stageID;
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }
}
