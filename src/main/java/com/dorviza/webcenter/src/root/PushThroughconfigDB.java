/*
 * Reads a workflow's push-through configuration and writes its status back. load must run first,
 * since update finds the row by the object id that load sets.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The table of the workflows' push-through configurations.
 */
public class PushThroughconfigDB {

    /**
     * Fills the configuration from the workflow's row; it stays empty when there is none.
     */
    public void load(AppContext ctx, String workflowID, PushThroughconfig config) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT OBJECT_ID, ACTIVE, DOCUMENT_CONNECTION, PROJECT_CONNECTION, DOC_ARCHIVE_UNC, WF_CONNECTION_ID, JDF_WORKFLOW,"
                        + " STATUS FROM WEBCENTER.WC_PUSHTHROUGH_CONFIG WHERE WORKFLOW_ID = ?")) {
            stmt.setString(1, workflowID);
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first row for the workflow is used; with none, loaded is not called and
                // the object id stays null.
                if (rs.next()) {
                    config.loaded(rs.getString(1), rs.getBoolean(2), rs.getBoolean(3), rs.getBoolean(4), rs.getString(5),
                            rs.getString(6), rs.getString(7), rs.getShort(8));
                }
            }
        }
    }

    /** Writes the configuration's status. */
    public void update(AppContext ctx, PushThroughconfig config) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_PUSHTHROUGH_CONFIG SET STATUS = ? WHERE OBJECT_ID = ?")) {
            stmt.setShort(1, config.getStatus());
            // For a config never loaded, the object id is null and OBJECT_ID = NULL matches no
            // row, so nothing is written and no error is raised.
            stmt.setString(2, config.getObjectID());
            stmt.executeUpdate();
        }
    }
}
