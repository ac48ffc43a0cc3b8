/*
 * Builds a ComplexStageApproverView from one joined row of stage approver, approval info, stage,
 * version and document, then adds the latest version, user approvals, project and people.
 * forceSubmitted, fixed per instance, decides whether the id names a stage approver or a
 * force-submitted user approval, and where status and modified time come from. user and group
 * cache every loaded person in the view's maps, so each is queried once. Role holders are resolved
 * per project through roleAssignees.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.SqlRows;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Loads the views of the stage approvers: by the stage approver's id, or, for force-submitted
 * approvals, by the id of the user's approval (whose status the view then shows).
 */
public class ComplexStageApproverViewMgrDB {

    private static final String W = "WEBCENTER.";
    /**
     * load reads columns by position: 0-14 are approver and stage columns, 15-23 version and
     * document columns. Force-submitted queries add the user approval's status and modified time
     * as 24 and 25. A column inserted anywhere but the end shifts every index read below.
     */
    private static final String SELECT = "SELECT sa.OBJECT_ID, ai.STAGE_ID, ai.DOCVERSION_ID, sa.USER_ID, sa.GROUP_ID,"
            + " sa.STATUS_ID, sa.APPROVER_USER_ID, sa.COMPLETED_DATE, sa.COMMENT_CONDITION, sa.REASONS_FOR_REJECTION,"
            + " sa.MODIFIED, st.NAME, st.APPROVAL_NAME, st.MASTER_USER_ID, st.MASTER_GROUP_ID, v.DOCUMENT_ID,"
            + " v.ATTRIBUTE_CATEGORY_ID, v.FILE_NAME, v.APPROVAL_STATUS, v.APPROVAL_CYCLE, d.NAME, d.PROJECT_ID, d.FOLDER_ID, v.DOC_TYPE_ID";

    private final boolean forceSubmitted;

    public ComplexStageApproverViewMgrDB(boolean forceSubmitted) {
        this.forceSubmitted = forceSubmitted;
    }

    /**
     * @param skipDeleted a deleted row gives no view
     * @return the view of the id, or null when there is none
     */
    public FetchResult<ComplexStageApproverView> load(FetchHandler fh, AppContext ctx, String id, boolean skipDeleted) {
        // Passes the private load to fh.fetch and returns its FetchResult.
        return fh.fetch(() -> load(ctx, id, skipDeleted));
    }

    private ComplexStageApproverView load(AppContext ctx, String id, boolean skipDeleted) throws SQLException {
        // Inner joins throughout: an approver whose approval info, stage, version or document row
        // is missing gives no view.
        String from = " FROM " + W + "WC_COMPLEX_STAGE_APPROVER sa JOIN " + W + "WC_DOCVERSION_APPROVAL_INFO ai ON ai.OBJECT_ID ="
                + " sa.APPROVAL_INFO_ID JOIN " + W + "WC_COMPLEX_APPROVAL_STAGE st ON st.OBJECT_ID = ai.STAGE_ID JOIN "
                + W + "WC_DOC_VERSION v ON v.OBJECT_ID = ai.DOCVERSION_ID JOIN " + W + "WC_DOCUMENT d ON d.OBJECT_ID = v.DOCUMENT_ID";
        // skipDeleted filters only the approver and, when force-submitted, the user approval; the
        // joined info, version and document are not checked. Only user approvals flagged
        // FORCE_SUBMITTED are found by their id.
        List<Object[]> rows = forceSubmitted
                ? SqlRows.query(ctx, SELECT + ", ua.STATUS_ID, ua.MODIFIED" + from + " JOIN " + W + "WC_PAGELIST_USER_APPROVAL ua ON"
                        + " ua.STAGE_APPROVER_ID = sa.OBJECT_ID WHERE ua.OBJECT_ID = ? AND ua.FORCE_SUBMITTED"
                        + " AND (? = FALSE OR ua.DELETED = FALSE AND sa.DELETED = FALSE)", id, skipDeleted)
                : SqlRows.query(ctx, SELECT + from + " WHERE sa.OBJECT_ID = ? AND (? = FALSE OR sa.DELETED = FALSE)", id, skipDeleted);
        if (rows.isEmpty()) {
            return null;
        }
        // Only the first row is used.
        Object[] r = rows.get(0);
        ComplexStageApproverView view = new ComplexStageApproverView();
        String stageID = (String) r[1];
        String docVersionID = (String) r[2];
        String documentID = (String) r[15];
        // Index 24 exists only in the force-submitted query.
        view.statusId = (String) r[forceSubmitted ? 24 : 5];
        view.approverUserID = (String) r[6];
        view.completedDate = (Timestamp) r[7];
        if (r[8] != null) {
            view.approvalCommentCondition.add((String) r[8]);
        }
        view.reasonsForRejection = (String) r[9];
        view.modifiedDate = (Timestamp) r[forceSubmitted ? 25 : 10];
        view.stage = new ComplexStageApproverView.Stage(stageID, (String) r[11]);
        view.approvalName = (String) r[12];
        view.approvalMasterUserID = (String) r[13];
        view.approvalMasterGroupID = (String) r[14];
        view.docVersion = new DocVersion();
        // r[23] is DOC_TYPE_ID; it sits last in SELECT, after the document columns.
        view.docVersion.loaded(docVersionID, documentID, (String) r[16], (String) r[17], (String) r[23]);
        view.docVersion.setApproval((String) r[18], (Integer) r[19]);
        view.document = new Document();
        view.document.setObjectID(documentID);
        view.document.setName((String) r[20]);
        String projectID = (String) r[21];
        // Carries this version's ids as context rather than loading a stored rule.
        view.rule = new ComplexApprovalRule(projectID, (String) r[22], documentID, docVersionID, Collections.emptyList());
        view.project = new Project();
        new ProjectDB().load(ctx, projectID, view.project);
        ProjectDoc projectDoc = new ProjectDoc();
        projectDoc.load(projectID, (String) r[22]);
        projectDoc.loaded(documentID, docVersionID);
        view.projectDocsForPermissions.add(projectDoc);
        // Loaded again by version and stage rather than taken from the joined row; getApprovalInfo
        // and getStageStatusID read this object.
        view.approvalInfo = new DocVersionApprovalInfoDB().loadByDocVersionAndStageID(ctx, docVersionID, stageID);

        // The first row is the highest VERSION_NUMBER among non-deleted versions. If this view's
        // own version is deleted it never equals l[0], so currentDocVersion stays false.
        List<Object[]> last = SqlRows.query(ctx, "SELECT OBJECT_ID, ATTRIBUTE_CATEGORY_ID, FILE_NAME, APPROVAL_STATUS, APPROVAL_CYCLE, DOC_TYPE_ID FROM "
                + W + "WC_DOC_VERSION WHERE DOCUMENT_ID = ? AND DELETED = FALSE ORDER BY VERSION_NUMBER DESC", documentID);
        if (!last.isEmpty()) {
            Object[] l = last.get(0);
            view.lastDocVersion = new DocVersion();
            view.lastDocVersion.loaded((String) l[0], documentID, (String) l[1], (String) l[2], (String) l[5]);
            view.lastDocVersion.setApproval((String) l[3], (Integer) l[4]);
            view.currentDocVersion = docVersionID.equals(l[0]);
        }
        // r[0] is the stage approver id even in force-submitted mode, so all of that approver's
        // non-deleted user approvals are listed, not only the one loaded.
        for (Object[] ua : SqlRows.query(ctx, "SELECT OBJECT_ID, USER_ID, STATUS_ID, COPIED_FROM FROM " + W + "WC_PAGELIST_USER_APPROVAL"
                + " WHERE STAGE_APPROVER_ID = ? AND DELETED = FALSE ORDER BY OBJECT_ID", r[0])) {
            view.userApprovals.add(new PageListUserApproval((String) ua[0], (String) ua[1], (String) ua[2], (String) ua[3]));
        }

        view.assignedUser = user(ctx, view, (String) r[3]);
        Group assigned = group(ctx, view, (String) r[4]);
        // A missing or invalid GROUP_ID gives null, so neither assignedGroup nor assignedRole is
        // set.
        if (assigned != null && assigned.isRole()) {
            view.assignedRole = assigned;
            roleAssignees(ctx, view, projectID, assigned.getId(), view.userIdsRoleAssignees, view.groupIdsRoleAssignees);
        } else {
            view.assignedGroup = assigned;
        }
        // Loaded only into the maps; callers reach the master user through getUserById.
        user(ctx, view, view.approvalMasterUserID);
        // A master group that is not a role stays only in the groups map.
        Group master = group(ctx, view, view.approvalMasterGroupID);
        if (master != null && master.isRole()) {
            roleAssignees(ctx, view, projectID, master.getId(), view.userIdsRoleAssigneesMaster, view.groupIdsRoleAssigneesMaster);
        }
        // Caches the approver with company and location; the view exposes them by id only.
        user(ctx, view, view.approverUserID);
        return view;
    }

    /** Adds who holds the role in the project: users, and groups (left, with no user) as pairs. */
    private static void roleAssignees(AppContext ctx, ComplexStageApproverView view, String projectID, String roleID,
            Vector<String> userIDs, Vector<Pair<String, String>> groupIDs) throws SQLException {
        // The LEFT JOIN tells the kinds apart: an assignee id with a WC_GROUP row is a group, any
        // other is taken as a user.
        for (Object[] row : SqlRows.query(ctx, "SELECT ra.ASSIGNEE_ID, g.OBJECT_ID FROM " + W + "WC_PROJECT_ROLE_ASSIGNMENT ra LEFT JOIN "
                + W + "WC_GROUP g ON g.OBJECT_ID = ra.ASSIGNEE_ID WHERE ra.PROJECT_ID = ? AND ra.ROLE_ID = ? ORDER BY ra.ASSIGNEE_ID",
                projectID, roleID)) {
            if (row[1] != null) {
                groupIDs.add(new Pair<>((String) row[1], null));
                group(ctx, view, (String) row[1]);
            } else {
                userIDs.add((String) row[0]);
                user(ctx, view, (String) row[0]);
            }
        }
    }

    /** @return the user of the id, loaded into the view with the user's company and location */
    private static User user(AppContext ctx, ComplexStageApproverView view, String id) throws SQLException {
        // An id failing IdGenerator.isIDFormat gives null, since only ids that pass are ever
        // stored. A cached id returns the same User without another query.
        if (!IdGenerator.isIDFormat(id) || view.users.containsKey(id)) {
            return view.users.get(id);
        }
        UserDB userDB = new UserDB();
        User user = new User();
        userDB.load(ctx, id, user);
        view.users.put(id, user);
        List<Object[]> rows = SqlRows.query(ctx, "SELECT COMPANY_ID, LOCATION_ID FROM " + W + "WC_USER WHERE OBJECT_ID = ?", id);
        // Company and location carry only their object ids and are keyed by user id; a null column
        // adds no entry.
        if (rows.get(0)[0] != null) {
            Company company = new Company();
            company.setObjectID((String) rows.get(0)[0]);
            view.companies.put(id, company);
        }
        if (rows.get(0)[1] != null) {
            Location location = new Location();
            location.setObjectID((String) rows.get(0)[1]);
            view.locations.put(id, location);
        }
        return user;
    }

    private static Group group(AppContext ctx, ComplexStageApproverView view, String id) throws SQLException {
        // Same caching rule as user.
        if (!IdGenerator.isIDFormat(id) || view.groups.containsKey(id)) {
            return view.groups.get(id);
        }
        // An id with no group row stores nothing and returns null, so a later call for it queries
        // again.
        for (Object[] row : SqlRows.query(ctx, "SELECT NAME, IS_ROLE FROM " + W + "WC_GROUP WHERE OBJECT_ID = ?", id)) {
            Group group = new Group();
            group.setObjectID(id);
            group.setName((String) row[0]);
            group.setRole((Boolean) row[1]);
            view.groups.put(id, group);
        }
        return view.groups.get(id);
    }
}
