package com.dorviza.webcenter.mail.event;

import java.io.Serializable;

/**
 * What happened in the approval of a document version in one stage.
 */
public class ApprovalEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String docVersionID;
    private String stageID;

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
}
