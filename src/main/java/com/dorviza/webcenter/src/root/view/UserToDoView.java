/*
 * Holds one row of the approval query as a serializable view. The constructor copies the columns
 * once into final fields, which the getters hand out. The approver identities, thumbnail URL and
 * the two users are filled in later by callers through the setters. They are transient, so a
 * serialized copy arrives with them null. The access flag starts true and is also set from
 * outside.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * An approval that a user has to give: the stage approver row with its document version, project
 * and approver. The approver is a group or role when the group id is set, else the user.
 */
public class UserToDoView implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String stageApproverID;
    private final String docID;
    private final String docVersionID;
    private final String docName;
    private final String docTypeID;
    private final int docVersionCounter;
    private final int docRevisionCounter;
    private final String projectID;
    private final String projectName;
    private final String authorID;
    private final String groupID;
    private final String groupName;
    private final String groupIsRoleFlag;
    private final Timestamp dueDate;
    private final String approverName;
    private final boolean condApprovalAllowed;
    /**
     * Null until setApproverIdentities is called, and null again in a deserialized copy, since the
     * field is transient.
     */
    private transient Vector<String[]> approverIdentities;
    private transient String thumbnailUrl;
    private transient User approverUser;
    private transient User authorUser;
    /**
     * Not transient, unlike the other fields that callers set, so it survives serialization.
     * Access is allowed until a caller clears it.
     */
    private boolean isCurUserAllowedAccess = true;

    /** Reads the row of the approval query (UserToDoMgrDB). */
    public UserToDoView(ResultSet rs) throws SQLException {
        // The column names must match the approval query's select list. A missing column makes
        // getString or getInt throw SQLException, which the constructor passes on.
        stageApproverID = rs.getString("STAGE_APPROVER_ID");
        docID = rs.getString("DOCUMENT_ID");
        docVersionID = rs.getString("DOCVERSION_ID");
        docName = rs.getString("DOC_NAME");
        docTypeID = rs.getString("DOC_TYPE_ID");
        // getInt gives 0 for SQL NULL, so a version or revision with no number reads as 0 rather
        // than as missing.
        docVersionCounter = rs.getInt("VERSION_NUMBER");
        docRevisionCounter = rs.getInt("REVISION_NUMBER");
        projectID = rs.getString("PROJECT_ID");
        projectName = rs.getString("PROJECT_NAME");
        authorID = rs.getString("AUTHOR_ID");
        groupID = rs.getString("GROUP_ID");
        groupName = rs.getString("GROUP_NAME");
        // getBoolean maps SQL NULL to false, so a row without the flag is stored as "0".
        groupIsRoleFlag = rs.getBoolean("GROUP_IS_ROLE") ? "1" : "0";
        // Stays null when the column is NULL, so callers must allow a to-do with no due date.
        dueDate = rs.getTimestamp("DUE_DATE");
        approverName = rs.getString("APPROVER_NAME");
        // A NULL column reads as false here as well, so conditional approval is then not allowed.
        condApprovalAllowed = rs.getBoolean("COND_APPROVAL_ALLOWED");
    }

    public String getStageApproverID() {
        return stageApproverID;
    }

    public String getDocID() {
        return docID;
    }

    public String getDocVersionID() {
        return docVersionID;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocTypeID() {
        return docTypeID;
    }

    public int getDocVersionCounter() {
        return docVersionCounter;
    }

    public int getDocRevisionCounter() {
        return docRevisionCounter;
    }

    public String getProjecID() {
        return projectID;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getAuthorID() {
        return authorID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    /** @return "1" for a role, "0" otherwise */
    public String getGroupIsRoleFlag() {
        return groupIsRoleFlag;
    }

    public Timestamp getDueDate() {
        return dueDate;
    }

    public String getApproverName() {
        return approverName;
    }

    public boolean getCondApprovalAllowed() {
        return condApprovalAllowed;
    }

    /** @return the approvers of the same version, each {group id, group name, role flag} */
    public Vector<String[]> getApproverIdentities() {
        return approverIdentities;
    }

    public void setApproverIdentities(Vector<String[]> approverIdentities) {
        this.approverIdentities = approverIdentities;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public User getApproverUser() {
        return approverUser;
    }

    public void setApproverUser(User approverUser) {
        this.approverUser = approverUser;
    }

    public User getAuthorUser() {
        return authorUser;
    }

    public void setAuthorUser(User authorUser) {
        this.authorUser = authorUser;
    }

    public boolean isCurUserAllowedAccess() {
        return isCurUserAllowedAccess;
    }

    public void setIsCurUserAllowedAccess(boolean isCurUserAllowedAccess) {
        this.isCurUserAllowedAccess = isCurUserAllowedAccess;
    }
}
