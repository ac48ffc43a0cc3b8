/*
 * Reads a project status's active flag and status type from WC_PROJECT_STATUS by its object id
 * into a CustomProjectStatus that the caller supplies.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The project statuses.
 */
public class ProjectStatusesDB {

    /**
     * Fills the status from the row of the id; it stays empty when there is none.
     */
    public void load(AppContext ctx, String statusID, CustomProjectStatus status) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT IS_ACTIVE, STATUS_TYPE FROM WEBCENTER.WC_PROJECT_STATUS WHERE OBJECT_ID = ?")) {
            stmt.setString(1, statusID);
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first row is read. When the id matches none, the status keeps whatever
                // values it already had and no error is raised.
                if (rs.next()) {
                    status.setIsActive(rs.getBoolean(1));
                    status.setProjectStatusType(rs.getShort(2));
                }
            }
        }
    }
}
