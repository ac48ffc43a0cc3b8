/*
 * Holds everything shown for one approver of one stage of one document version: the approval,
 * version, latest version, document, project, stage and the people involved.
 * ComplexStageApproverViewMgrDB fills the package-private fields directly. The getters return the
 * live collections and maps rather than copies. Users, groups, companies and locations are looked
 * up by id through the maps, which hold every person the view names.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One approver of a stage of a document version, with what the index shows of it: the version,
 * its document and project, the stage and its approval, the people named and their companies.
 */
public class ComplexStageApproverView implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A stage of an approval. */
    public record Stage(String objectID, String name) implements Serializable {
    }

    DocVersionApprovalInfo approvalInfo;
    /**
     * True only when this version is the highest-numbered non-deleted version of its document;
     * stays false when none was found.
     */
    boolean currentDocVersion;
    /**
     * The non-deleted user approvals of this stage approver, ordered by id.
     */
    Collection<PageListUserApproval> userApprovals = new ArrayList<>();
    Document document;
    /**
     * Built from this version's ids with an immutable empty stage list; it is not a stored rule,
     * and stages() must not be added to.
     */
    ComplexApprovalRule rule;
    Project project;
    User assignedUser;
    /**
     * assignedGroup and assignedRole both come from the approver's GROUP_ID, and at most one is
     * set: a group flagged as a role goes to assignedRole.
     */
    Group assignedGroup;
    Group assignedRole;
    Stage stage;
    /**
     * The stage approver's status, or for a force-submitted load that user approval's status.
     * getStageStatusID reads the stage's own status instead.
     */
    String statusId;
    String approvalName;
    String approvalMasterUserID;
    String approvalMasterGroupID;
    String approverUserID;
    /**
     * Set from the same source as statusId: the approver row, or the force-submitted user
     * approval.
     */
    Timestamp modifiedDate;
    Timestamp completedDate;
    /**
     * Holds one entry built from the view's project, folder, document and version.
     */
    Vector<ProjectDoc> projectDocsForPermissions = new Vector<>();
    DocVersion docVersion;
    /**
     * Null when the document has no non-deleted version.
     */
    DocVersion lastDocVersion;
    /**
     * Keyed by user or group id and filled once per id, so each person is loaded only once per
     * view.
     */
    final Map<String, User> users = new HashMap<>();
    final Map<String, Group> groups = new HashMap<>();
    /**
     * Keyed by user id, not company or location id, and holding only object ids. A user whose
     * column is null has no entry.
     */
    final Map<String, Company> companies = new HashMap<>();
    final Map<String, Location> locations = new HashMap<>();
    /**
     * Holders of the assigned role in the project. Group holders go into the pair vector with a
     * null right side.
     */
    Vector<String> userIdsRoleAssignees = new Vector<>();
    Vector<Pair<String, String>> groupIdsRoleAssignees = new Vector<>();
    /**
     * The same lists for the master group, filled only when that group is a role.
     */
    Vector<String> userIdsRoleAssigneesMaster = new Vector<>();
    Vector<Pair<String, String>> groupIdsRoleAssigneesMaster = new Vector<>();
    /**
     * Holds at most one entry, the approver's COMMENT_CONDITION, when that is not null.
     */
    List<String> approvalCommentCondition = new ArrayList<>();
    String reasonsForRejection;

    /** @return the version's approval in the stage, null before the stage started */
    public DocVersionApprovalInfo getApprovalInfo() {
        return approvalInfo;
    }

    /** @return whether the version is the latest of its document */
    public boolean isCurrentDocVersion() {
        return currentDocVersion;
    }

    public Collection<PageListUserApproval> getUserApprovals() {
        return userApprovals;
    }

    public Document getDocument() {
        return document;
    }

    public ComplexApprovalRule getRule() {
        return rule;
    }

    public Project getProject() {
        return project;
    }

    public User getAssignedUser() {
        return assignedUser;
    }

    public Group getAssignedGroup() {
        return assignedGroup;
    }

    public Group getAssignedRole() {
        return assignedRole;
    }

    public Stage getStage() {
        return stage;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getApprovalName() {
        return approvalName;
    }

    public String getApprovalMasterUserID() {
        return approvalMasterUserID;
    }

    public String getApprovalMasterGroupID() {
        return approvalMasterGroupID;
    }

    /** @return the user who completed the approval, or null */
    public String getApproverUserID() {
        return approverUserID;
    }

    public User getUserById(String id) {
        return users.get(id);
    }

    public Group getGroupById(String id) {
        return groups.get(id);
    }

    public Timestamp getModifiedDate() {
        return modifiedDate;
    }

    public Timestamp getCompletedDate() {
        return completedDate;
    }

    public Vector<ProjectDoc> getProjectDocsForPermissions() {
        return projectDocsForPermissions;
    }

    public DocVersion getDocVersion() {
        return docVersion;
    }

    /** @return the latest version of the document */
    public DocVersion getLastDocVersion() {
        return lastDocVersion;
    }

    public Company getCompanyByUserId(String id) {
        return companies.get(id);
    }

    public Location getLocationByUserId(String id) {
        return locations.get(id);
    }

    /** @return the users who hold the assigned role in the project */
    public Vector<String> getUserIdsRoleAssignees() {
        return userIdsRoleAssignees;
    }

    /** @return the groups (left) that hold the assigned role in the project */
    public Vector<Pair<String, String>> getGroupIdsRoleAssignees() {
        return groupIdsRoleAssignees;
    }

    public Vector<String> getUserIdsRoleAssigneesMaster() {
        return userIdsRoleAssigneesMaster;
    }

    public Vector<Pair<String, String>> getGroupIdsRoleAssigneesMaster() {
        return groupIdsRoleAssigneesMaster;
    }

    public List<String> getApprovalCommentCondition() {
        return approvalCommentCondition;
    }

    /** @return the reasons the approver gave for a rejection, one "reason @ note" a line, or null */
    public String getReasonsForRejection() {
        return reasonsForRejection;
    }

    /** @return the status of the stage, null before it started */
    public String getStageStatusID() {
        // Reads through approvalInfo, so it can differ from getStatusId, which shows the
        // approver's or force-submitted user approval's status.
        return approvalInfo == null ? null : approvalInfo.getStageStatusID();
    }
}
