/*
 * Reads a task type's discussions setting from WEBCENTER.WC_TASK_TYPE into a WcTaskType that the
 * caller supplies.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The task types.
 */
public class WcTaskTypeDB {

    /**
     * Fills the task type from the row of the id; it stays empty when there is none.
     */
    public void load(AppContext ctx, String taskTypeID, WcTaskType taskType) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT DISCUSSIONS_ENABLED FROM WEBCENTER.WC_TASK_TYPE WHERE OBJECT_ID = ?")) {
            stmt.setString(1, taskTypeID);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    // With no row the flag keeps its current value, which is false for a new
                    // object, so a missing type looks the same as one with discussions off.
                    taskType.setDiscussionsEnabled(rs.getBoolean(1));
                }
            }
        }
    }
}
