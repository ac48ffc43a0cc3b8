/*
 * Looks up a project's workflow with one parameterised query and turns the first row into a
 * ProjectWorkflow.
 */
package com.dorviza.webcenter.projectworkflow;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The table of the projects' workflows.
 */
public class ProjectWorkflowDB {

    /**
     * @param activeProjectOnly whether a deleted project counts as having none
     * @return the project's workflow, or null when it has none
     */
    public ProjectWorkflow loadByProjectID(AppContext ctx, String projectID, boolean activeProjectOnly) throws SQLException {
        // The inner join drops workflows whose project row does not exist; with activeProjectOnly
        // the extra condition also drops those of deleted projects.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT w.WORKFLOW_ID, w.SYNC_COMPLETED_ONLY FROM WEBCENTER.WC_PROJECT_WORKFLOW w"
                        + " JOIN WEBCENTER.WC_PROJECT p ON p.OBJECT_ID = w.PROJECT_ID WHERE w.PROJECT_ID = ?"
                        + (activeProjectOnly ? " AND p.DELETED = FALSE" : ""))) {
            stmt.setString(1, projectID);
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first row is read; the project id comes from the argument, not from the
                // result.
                return rs.next() ? new ProjectWorkflow(projectID, rs.getString(1), rs.getBoolean(2)) : null;
            }
        }
    }
}
