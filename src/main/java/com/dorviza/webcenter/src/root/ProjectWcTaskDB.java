/*
 * Loads single project tasks by id from WC_PROJECT_TASK. A task comes either into a ProjectWcTask
 * or as a ProjectWcTaskView built from the columns the to-do lists use. Rows marked deleted are
 * never returned.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The tasks of projects.
 */
public class ProjectWcTaskDB {

    /**
     * Fills the task from the row of the id.
     *
     * @return false when there is none
     */
    public boolean load(AppContext ctx, String taskID, ProjectWcTask task) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT NAME, PROJECT_ID, TASK_TYPE_ID FROM WEBCENTER.WC_PROJECT_TASK WHERE OBJECT_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, taskID);
            try (ResultSet rs = stmt.executeQuery()) {
                // When no live row matches, the task is left untouched and false is returned.
                if (!rs.next()) {
                    return false;
                }
                task.load(taskID, rs.getString(1), rs.getString(2), rs.getString(3));
                return true;
            }
        }
    }

    /**
     * @return the task of the id, or null when there is none
     */
    public ProjectWcTaskView loadTask(AppContext ctx, String taskID) throws SQLException {
        // VIEW_COLUMNS reads only the aliases t, p, tt and g, so those four must be joined. Unlike
        // the to-do query, there is no status or project-deleted filter here, so a task is found
        // in any status.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(ProjectWcTaskMgrDB.VIEW_COLUMNS
                + " FROM WEBCENTER.WC_PROJECT_TASK t JOIN WEBCENTER.WC_PROJECT p ON p.OBJECT_ID = t.PROJECT_ID"
                + " LEFT JOIN WEBCENTER.WC_TASK_TYPE tt ON tt.OBJECT_ID = t.TASK_TYPE_ID"
                + " LEFT JOIN WEBCENTER.WC_GROUP g ON g.OBJECT_ID = t.OWNER_ID WHERE t.OBJECT_ID = ? AND t.DELETED = FALSE")) {
            stmt.setString(1, taskID);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? new ProjectWcTaskView(rs) : null;
            }
        }
    }
}
