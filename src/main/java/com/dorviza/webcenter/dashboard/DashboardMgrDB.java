/*
 * Inserts a Dashboard as a new row through the context's connection, taking a fresh object id for
 * the context's site from the context's id generator.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The dashboards table.
 */
public class DashboardMgrDB {

    /**
     * Stores the dashboard as a new row, under a new id.
     */
    public void save(AppContext ctx, Dashboard dashboard) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_DASHBOARD"
                + " (OBJECT_ID, COMPANY_ID, USER_ID, CONFIGURATION) VALUES (?, ?, ?, ?)")) {
            // A new id is drawn on every call, so saving the same object twice gives two rows.
            stmt.setString(1, ctx.getIdGenerator().getNextDashboardID(ctx.getSiteID()));
            stmt.setString(2, dashboard.companyID);
            stmt.setString(3, dashboard.userID);
            stmt.setString(4, dashboard.configuration);
            stmt.executeUpdate();
        }
    }
}
