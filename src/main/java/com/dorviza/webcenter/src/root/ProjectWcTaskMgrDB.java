/*
 * Queries the to-do lists of project tasks and resolves task owners and role assignees. The count
 * and the sorted list share prepare, which appends the owner condition, optional filters and an
 * order to one fixed FROM clause, so both see the same set of tasks. Owners and assignees are each
 * resolved as a user first, and as a group or role only when no user matches. Links to document
 * versions and the completed check are read through UserMgrDB.loadIDs.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The project tasks that users have to do. A task to do is in progress ("inprogress") and is owned
 * by the user, by a group of the user or by a role that the user holds in the task's project.
 */
public class ProjectWcTaskMgrDB {

    /** The columns of a ProjectWcTaskView, over the tables of TASK_QUERY. */
    static final String VIEW_COLUMNS = "SELECT t.OBJECT_ID, t.NAME, t.PROJECT_ID, p.NAME PROJECT_NAME,"
            + " p.ENCODED_THUMBNAIL_URL PROJECT_THUMBNAIL, tt.ICON TASK_TYPE_ICON, t.STATUS_ID, t.OWNER_ID,"
            + " COALESCE(g.IS_ROLE, FALSE) OWNER_IS_ROLE, t.PREVIOUS_OWNER_ID, t.STARTED_DATE, t.DUE_DATE";

    /**
     * Builds on the alias me that UserToDoMgrDB.ME brings in, which the creator test in prepare
     * reads as me.UID. The LEFT JOINs keep tasks that have no task type, or whose owner matches no
     * group or no user row.
     */
    private static final String TASK_QUERY = " FROM WEBCENTER.WC_PROJECT_TASK t" + UserToDoMgrDB.ME
            + " JOIN WEBCENTER.WC_PROJECT p ON p.OBJECT_ID = t.PROJECT_ID"
            + " LEFT JOIN WEBCENTER.WC_TASK_TYPE tt ON tt.OBJECT_ID = t.TASK_TYPE_ID"
            + " LEFT JOIN WEBCENTER.WC_GROUP g ON g.OBJECT_ID = t.OWNER_ID"
            + " LEFT JOIN WEBCENTER.WC_USER u ON u.OBJECT_ID = t.OWNER_ID"
            + " WHERE t.DELETED = FALSE AND p.DELETED = FALSE AND t.STATUS_ID = 'inprogress'";

    /**
     * @param assignedToOption 1 the user's own tasks, 2 those of the user's groups and roles, any
     * other both
     * @return how many tasks the owner has to do
     */
    public int loadProjectWcTasksTodoListAmount(AppContext ctx, String ownerId, boolean includeCreatedTasks,
            boolean onlyActiveProjects, int assignedToOption) throws SQLException {
        // The count passes no project or task type and an empty order, so only the owner is bound.
        try (PreparedStatement stmt = prepare(ctx, "SELECT COUNT(*)", ownerId, includeCreatedTasks, onlyActiveProjects,
                (short) assignedToOption, null, null, "")) {
            try (ResultSet rs = stmt.executeQuery()) {
                // COUNT(*) with no GROUP BY always yields exactly one row, so the result of next
                // is not checked.
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * @param taskTypeID when given, only tasks of the type
     * @param filterCode as the assignedToOption of the amount
     * @param maxItems the most tasks returned; 0 or less for all
     * @param projectID when given, only the project's tasks
     * @return the number of tasks to do, and the first of them in the order of the sorting code
     */
    public Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoListSorted(AppContext ctx, String ownerId,
            String taskTypeID, boolean includeCreatedTasks, boolean onlyActiveProjects, short sortingCode, short filterCode,
            int maxItems, String projectID) throws SQLException {
        Vector<ProjectWcTaskView> tasks = new Vector<>();
        int total = 0;
        try (PreparedStatement stmt = prepare(ctx, VIEW_COLUMNS,
                ownerId, includeCreatedTasks, onlyActiveProjects, filterCode, projectID, taskTypeID,
                UserToDoMgrDB.orderBy(sortingCode, "t.NAME", "p.NAME", "t.DUE_DATE", "COALESCE(g.NAME, u.USER_NAME)"))) {
            try (ResultSet rs = stmt.executeQuery()) {
                // Every row is counted, but only the first maxItems become views. With 25 matches
                // and maxItems 10, total is 25 and the vector holds 10; with maxItems 0, it holds
                // all 25.
                while (rs.next()) {
                    if (maxItems <= 0 || tasks.size() < maxItems) {
                        tasks.add(new ProjectWcTaskView(rs));
                    }
                    total++;
                }
            }
        }
        return new Pair<>(total, tasks);
    }

    private static PreparedStatement prepare(AppContext ctx, String select, String ownerId, boolean includeCreatedTasks,
            boolean onlyActiveProjects, short filterCode, String projectID, String taskTypeID, String orderBy)
            throws SQLException {
        // filterCode picks which assignee test UserToDoMgrDB builds over the owner and project
        // columns.
        String owned = UserToDoMgrDB.assigneeCondition("t.OWNER_ID", "t.OWNER_ID", "t.PROJECT_ID", filterCode);
        // The parenthesis opened before owned is closed on both branches. With includeCreatedTasks
        // the text becomes AND (owned OR t.CREATOR_ID = me.UID), so created tasks are added to the
        // owned ones rather than required of them.
        PreparedStatement stmt = ctx.getConnection().prepareStatement(select + TASK_QUERY
                + " AND (" + owned + (includeCreatedTasks ? " OR t.CREATOR_ID = me.UID)" : ")")
                + (onlyActiveProjects ? UserToDoMgrDB.ACTIVE_PROJECT : "")
                + (projectID != null ? " AND t.PROJECT_ID = ?" : "") + (taskTypeID != null ? " AND t.TASK_TYPE_ID = ?" : "")
                + orderBy);
        // Parameters are bound in the order their placeholders appear: the owner first, then the
        // project and the task type only when given. Changing the order of the text means changing
        // this order too.
        int i = 1;
        stmt.setString(i++, ownerId);
        if (projectID != null) {
            stmt.setString(i++, projectID);
        }
        if (taskTypeID != null) {
            stmt.setString(i, taskTypeID);
        }
        return stmt;
    }

    /**
     * @return the links of the tasks to the document version
     */
    public List<ProjectWcTaskDoc> loadTasksForDocVersion(AppContext ctx, String docVersionID) throws SQLException {
        List<ProjectWcTaskDoc> links = new ArrayList<>();
        for (String taskID : UserMgrDB.loadIDs(ctx,
                "SELECT TASK_ID FROM WEBCENTER.WC_PROJECT_TASK_DOC WHERE DOCVERSION_ID = ?", docVersionID)) {
            // Each link carries only the task id; the version id is not stored in it.
            links.add(new ProjectWcTaskDoc(taskID));
        }
        return links;
    }

    public ProjectWCTaskOwner loadTaskOwner(AppContext ctx, ProjectWcTaskView task) throws SQLException {
        return loadOwner(ctx, task.getOwnerID());
    }

    public ProjectWCTaskOwner loadPreviousOwner(AppContext ctx, ProjectWcTaskView task) throws SQLException {
        return loadOwner(ctx, task.getPreviousOwnerID());
    }

    /**
     * @return the user, or else the group or role, of the id; not loaded when there is neither
     */
    private static ProjectWCTaskOwner loadOwner(AppContext ctx, String ownerID) throws SQLException {
        // The group lookup runs only when no user has the id. With neither, the owner is not
        // loaded and its name is null.
        User user = new UserDB().loadSimpleUserInfoById(ctx, ownerID);
        return new ProjectWCTaskOwner(user, user == null ? UserMgrDB.loadGroup(ctx, ownerID) : null);
    }

    /**
     * Gives each task owned by a role the role's assignees in the task's project.
     */
    public void loadRoleAssignmentsForTaskViewList(AppContext ctx, List<ProjectWcTaskView> tasks) throws SQLException {
        for (ProjectWcTaskView task : tasks) {
            // Only role-owned tasks whose owner was resolved get assignees; every other task keeps
            // the assignment data it already had.
            if (task.isOwnerRole() && task.getTaskOwner().isLoaded()) {
                RoleAssignmentDataView assignees = new RoleAssignmentDataView();
                // Assignee ids are read in id order, so users and groups each end up ordered by id
                // in their own lists.
                for (String assigneeID : UserMgrDB.loadIDs(ctx, "SELECT ASSIGNEE_ID FROM WEBCENTER.WC_PROJECT_ROLE_ASSIGNMENT"
                        + " WHERE PROJECT_ID = ? AND ROLE_ID = ? ORDER BY ASSIGNEE_ID", task.getProjectID(), task.getOwnerID())) {
                    User user = new UserDB().loadSimpleUserInfoById(ctx, assigneeID);
                    if (user != null) {
                        assignees.getAssignedUsers().add(user);
                    } else {
                        // An assignee id that is neither a user nor a group is dropped.
                        Group group = UserMgrDB.loadGroup(ctx, assigneeID);
                        if (group != null) {
                            assignees.getAssignedGroupRoleAssignmentViews().add(new RoleAssignmentDataView.GroupRoleAssignmentView(group));
                        }
                    }
                }
                // The whole set is replaced, so calling again rebuilds it rather than adding
                // duplicates.
                task.getTaskOwner().setOwnerRoleAssignmentData(assignees);
            }
        }
    }

    /**
     * @return whether the task is completed; a task that is not there is not
     */
    public boolean isTaskCompleted(AppContext ctx, ProjectWcTask task) throws SQLException {
        // True only when a row has the id and the status 'completed'; an unknown id gives an empty
        // list and so false.
        return !UserMgrDB.loadIDs(ctx, "SELECT OBJECT_ID FROM WEBCENTER.WC_PROJECT_TASK WHERE OBJECT_ID = ? AND STATUS_ID = 'completed'",
                task.getObjectID()).isEmpty();
    }
}
