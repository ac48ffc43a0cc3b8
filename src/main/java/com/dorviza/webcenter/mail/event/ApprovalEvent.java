/*
 * A serializable carrier of one approval change: the document version, the stage and, optionally,
 * the approvers affected. All are set and read through plain accessors with no checks.
 */
package com.dorviza.webcenter.mail.event;

import java.io.Serializable;
import java.util.List;

/**
 * What happened in the approval of a document version in one stage.
 */
public class ApprovalEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String docVersionID;
    private String stageID;
    private List<String> approverIDs;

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

    /** @return the stage approvers whose approval changed; none when the stage changed as a whole */
    public List<String> getApproverIDs() {
        // Returns the list as stored, not a copy, so changes to it change the event. It is null
        // until set.
        return approverIDs;
    }

    public void setApproverIDs(List<String> approverIDs) {
        this.approverIDs = approverIDs;
    }
}
