package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lists and states of the tasks of projects.
 */
public class ProjectWcTaskMgrDB {

    /**
     * @return whether the task is completed; a task that is not there is not
     */
    public boolean isTaskCompleted(AppContext ctx, ProjectWcTask task) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT COMPLETED FROM WEBCENTER.WC_PROJECT_TASK WHERE OBJECT_ID = ?")) {
            stmt.setString(1, task.getObjectID());
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() && rs.getBoolean(1);
            }
        }
    }
}
