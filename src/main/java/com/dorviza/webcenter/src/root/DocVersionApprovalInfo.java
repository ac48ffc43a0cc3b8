/*
 * Holds one approval record of a document version in a stage. Public setters fill the identity
 * fields, while package-private setStage and setVersion fill the groups read from the stage
 * columns and from the joined version row. What gets filled depends on the loader in
 * DocVersionApprovalInfoDB. loadByDocVersionAndStageID sets the stage fields but leaves deleted,
 * cycle state and counter at false and 0. loadOne sets those but leaves the stage fields null. A 0
 * cycle state or a null started date can therefore mean only that the field was not loaded.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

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
    /**
     * loadByDocVersionOngoingStage compares this column with 'pending' to rank the running stage
     * first.
     */
    private String stageStatusID;
    private String stageCopiedFrom;
    /**
     * Null when the column is SQL NULL, as JDBC getTimestamp returns for it.
     */
    private Timestamp startedDate;
    private Timestamp approvalDueDate;
    /**
     * Set from an OR of the info's, the version's and the document's flags by the joined loader.
     */
    private boolean deleted;
    private int approvalCycleState;
    private String approvalState;
    private int versionCounter;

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

    public String getStageStatusID() {
        return stageStatusID;
    }

    /** @return the stage this one was copied from, or null */
    public String getStageCopiedFrom() {
        return stageCopiedFrom;
    }

    public Timestamp getStartedDate() {
        return startedDate;
    }

    public Timestamp getApprovalDueDate() {
        return approvalDueDate;
    }

    /**
     * Groups the stage-related columns so one call fills them from a single row.
     */
    void setStage(String stageStatusID, String stageCopiedFrom, Timestamp startedDate, Timestamp approvalDueDate) {
        this.stageStatusID = stageStatusID;
        this.stageCopiedFrom = stageCopiedFrom;
        this.startedDate = startedDate;
        this.approvalDueDate = approvalDueDate;
    }

    /** @return whether the info, its version or its document is deleted */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /** @return the version's approval cycle: 0 none or stopped, 1 running, 2 ended */
    public int getApprovalCycleState() {
        return approvalCycleState;
    }

    /** @return the version's approval status */
    public String getApprovalState() {
        return approvalState;
    }

    /** @return the version's number in its document */
    public int getVersionCounter() {
        return versionCounter;
    }

    /**
     * Groups the columns taken from the joined version row.
     */
    void setVersion(int approvalCycleState, String approvalState, int versionCounter) {
        this.approvalCycleState = approvalCycleState;
        this.approvalState = approvalState;
        this.versionCounter = versionCounter;
    }
}
