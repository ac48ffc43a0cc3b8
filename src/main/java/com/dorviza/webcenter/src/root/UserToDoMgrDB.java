/*
 * Finds the approvals still waiting on a user, using SQL fragments shared by its queries. ME binds
 * the user id as me.UID, which GROUPS_OF_ME and assigneeCondition refer to. APPROVAL_QUERY selects
 * pending approvers of pending stages on non-deleted documents and projects. prepare joins these
 * pieces with optional filters and an ORDER BY from orderBy. It binds parameters in the order they
 * appear: the user id, then the project, then the document version.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * The approvals that users have to give: the pending stage approvers of the ongoing approvals.
 */
public class UserToDoMgrDB {

    /** Joins the user id, the statement's first parameter, as me.UID. */
    static final String ME = " CROSS JOIN (SELECT CAST(? AS VARCHAR(16)) AS UID) me";

    /**
     * Depends on ME being joined into the same query, since it reads me.UID.
     */
    private static final String GROUPS_OF_ME = "(SELECT GROUP_ID FROM WEBCENTER.WC_USER_IN_GROUP WHERE USER_ID = me.UID)";

    /** Keeps the rows of projects whose status is active, or that have none. */
    static final String ACTIVE_PROJECT = " AND NOT EXISTS (SELECT 1 FROM WEBCENTER.WC_PROJECT_STATUS s"
            + " WHERE s.OBJECT_ID = p.STATUS_ID AND s.IS_ACTIVE = FALSE)";

    /**
     * ME sits in the FROM clause, so the user id is always the statement's first parameter. The
     * stage, group and user are left-joined because an approver may have a group or a user, and a
     * stage may be missing.
     */
    private static final String APPROVAL_QUERY = " FROM WEBCENTER.WC_COMPLEX_STAGE_APPROVER sa" + ME
            + " JOIN WEBCENTER.WC_DOCVERSION_APPROVAL_INFO ai ON ai.OBJECT_ID = sa.APPROVAL_INFO_ID AND ai.DELETED = FALSE"
            + " JOIN WEBCENTER.WC_DOC_VERSION dv ON dv.OBJECT_ID = ai.DOCVERSION_ID AND dv.DELETED = FALSE"
            + " JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = ai.DOCUMENT_ID AND d.DELETED = FALSE"
            + " JOIN WEBCENTER.WC_PROJECT p ON p.OBJECT_ID = ai.PROJECT_ID AND p.DELETED = FALSE"
            + " LEFT JOIN WEBCENTER.WC_COMPLEX_APPROVAL_STAGE st ON st.OBJECT_ID = ai.STAGE_ID"
            + " LEFT JOIN WEBCENTER.WC_GROUP g ON g.OBJECT_ID = sa.GROUP_ID"
            + " LEFT JOIN WEBCENTER.WC_USER u ON u.OBJECT_ID = sa.USER_ID"
            + " WHERE sa.DELETED = FALSE AND sa.STATUS_ID = 'pending' AND ai.STAGE_STATUS_ID = 'pending'";

    /**
     * @return the condition that the user me.UID is the assignee: with filter 1 the user itself,
     * with 2 a group of the user or a role that the user, or a group of the user, holds in the
     * project; with any other filter either
     */
    static String assigneeCondition(String userColumn, String groupColumn, String projectColumn, short filter) {
        // Example: with filter 1 the result is "(sa.USER_ID = me.UID)".
        String own = userColumn + " = me.UID";
        // The group column is also compared with ROLE_ID, so a role assigned in the project to the
        // user, or to one of the user's groups, makes that role's approvals count.
        String shared = groupColumn + " IN " + GROUPS_OF_ME + " OR EXISTS (SELECT 1 FROM WEBCENTER.WC_PROJECT_ROLE_ASSIGNMENT ra"
                + " WHERE ra.PROJECT_ID = " + projectColumn + " AND ra.ROLE_ID = " + groupColumn
                + " AND (ra.ASSIGNEE_ID = me.UID OR ra.ASSIGNEE_ID IN " + GROUPS_OF_ME + "))";
        // The outer parentheses keep the OR inside, so the AND that prepare puts before it applies
        // to the whole condition.
        return "(" + (filter == 1 ? own : filter == 2 ? shared : own + " OR " + shared) + ")";
    }

    /**
     * @return the order of the sorting code: 1/2 by name, 3/4 by project name, 5/6 by due date
     * (undated last), 7/8 by owner name; odd codes descending, even ascending, names without
     * regard to case
     */
    static String orderBy(short sortingCode, String name, String project, String dueDate, String owner) {
        // A code outside 1 to 8 adds no ORDER BY, so rows come back unsorted.
        if (sortingCode < 1 || sortingCode > 8) {
            return "";
        }
        // Example: code 5 picks the due date and is odd, so the result is " ORDER BY
        // ai.APPROVAL_DUE_DATE DESC NULLS LAST". Code 2 gives " ORDER BY UPPER(d.NAME)".
        String column = sortingCode <= 2 ? name : sortingCode <= 4 ? project : sortingCode <= 6 ? dueDate : owner;
        boolean date = column.equals(dueDate);
        return " ORDER BY " + (date ? column : "UPPER(" + column + ")") + (sortingCode % 2 == 1 ? " DESC" : "")
                + (date ? " NULLS LAST" : "");
    }

    private static PreparedStatement prepare(AppContext ctx, String select, String userID, short filterCode,
            boolean onlyActiveProjects, String projectID, String docVersionID, String orderBy) throws SQLException {
        PreparedStatement stmt = ctx.getConnection().prepareStatement(select + APPROVAL_QUERY
                + " AND " + assigneeCondition("sa.USER_ID", "sa.GROUP_ID", "ai.PROJECT_ID", filterCode)
                + (onlyActiveProjects ? ACTIVE_PROJECT : "") + (projectID != null ? " AND ai.PROJECT_ID = ?" : "")
                + (docVersionID != null ? " AND ai.DOCVERSION_ID = ?" : "") + orderBy);
        // The order of these binds must follow the order of the ? in the SQL above.
        int i = 1;
        stmt.setString(i++, userID);
        if (projectID != null) {
            stmt.setString(i++, projectID);
        }
        if (docVersionID != null) {
            // The last parameter, so i is not advanced.
            stmt.setString(i, docVersionID);
        }
        return stmt;
    }

    /**
     * @param filterCode 1 the user's own approvals, 2 those of the user's groups and roles, any
     * other both
     * @return how many document versions the user has to approve
     */
    public static int loadUserToDoListCount(AppContext ctx, String userID, short filterCode, boolean onlyActiveProjects)
            throws SQLException {
        // DISTINCT counts a document version once even when the user has several pending approvers
        // on it, while loadUserToDoListExt adds one row per approver.
        try (PreparedStatement stmt = prepare(ctx, "SELECT COUNT(DISTINCT ai.DOCVERSION_ID)", userID, filterCode,
                onlyActiveProjects, null, null, "");
                ResultSet rs = stmt.executeQuery()) {
            // COUNT always returns one row, so next() needs no check.
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Adds the user's approvals to do to the list, one per approver, in the order of the sorting
     * code; only those of the project and of the document version when given.
     *
     * @return true when there is any
     */
    public static boolean loadUserToDoListExt(AppContext ctx, String userID, List<UserToDoView> out, short sortingCode,
            short filterCode, boolean onlyActiveProjects, String projectID, String docVersionID) throws SQLException {
        try (PreparedStatement stmt = prepare(ctx, "SELECT sa.OBJECT_ID STAGE_APPROVER_ID, ai.DOCUMENT_ID, ai.DOCVERSION_ID,"
                + " d.NAME DOC_NAME, dv.DOC_TYPE_ID, dv.VERSION_NUMBER, dv.REVISION_NUMBER, ai.PROJECT_ID, p.NAME PROJECT_NAME,"
                + " dv.AUTHOR_ID, sa.GROUP_ID, g.NAME GROUP_NAME, COALESCE(g.IS_ROLE, FALSE) GROUP_IS_ROLE,"
                + " ai.APPROVAL_DUE_DATE DUE_DATE, COALESCE(g.NAME, u.USER_NAME) APPROVER_NAME,"
                + " COALESCE(st.COND_APPROVAL_ALLOWED, FALSE) COND_APPROVAL_ALLOWED",
                userID, filterCode, onlyActiveProjects, projectID, docVersionID,
                orderBy(sortingCode, "d.NAME", "p.NAME", "ai.APPROVAL_DUE_DATE", "COALESCE(g.NAME, u.USER_NAME)"));
                ResultSet rs = stmt.executeQuery()) {
            // out may already hold entries, so the result reports only whether this call added
            // any.
            int before = out.size();
            while (rs.next()) {
                out.add(new UserToDoView(rs));
            }
            return out.size() > before;
        }
    }

    /**
     * Adds each (project id, role id) that the target user holds, directly or through a group, and
     * the source user holds as well.
     *
     * @return true when there is any
     */
    public boolean loadAllGroupRoleAssignmentsForIndirectAssignee(AppContext ctx, String sourceUserID, String targetUserID,
            Vector<Pair<String, String>> out) throws SQLException {
        // %1$s becomes the table alias, so each format adds two parameters: one for the direct
        // assignee and one for the user's groups.
        String holds = " AND (%1$s.ASSIGNEE_ID = ? OR %1$s.ASSIGNEE_ID IN"
                + " (SELECT GROUP_ID FROM WEBCENTER.WC_USER_IN_GROUP WHERE USER_ID = ?))";
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT DISTINCT a.PROJECT_ID, a.ROLE_ID"
                + " FROM WEBCENTER.WC_PROJECT_ROLE_ASSIGNMENT a JOIN WEBCENTER.WC_PROJECT_ROLE_ASSIGNMENT b"
                + " ON b.PROJECT_ID = a.PROJECT_ID AND b.ROLE_ID = a.ROLE_ID WHERE TRUE"
                + String.format(holds, "a") + String.format(holds, "b"))) {
            // The binds follow the order of the fragments: alias a tests the target user, alias b
            // tests the source user.
            stmt.setString(1, targetUserID);
            stmt.setString(2, targetUserID);
            stmt.setString(3, sourceUserID);
            stmt.setString(4, sourceUserID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    out.add(new Pair<>(rs.getString(1), rs.getString(2)));
                }
            }
        }
        // Checks the whole list, so pairs that out held before the call count as well.
        return !out.isEmpty();
    }
}
