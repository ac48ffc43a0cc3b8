/*
 * Plain JDBC access to WC_COMPANY_TYPE on the caller's AppContext connection. It inserts a row,
 * updates the name, loads a live row and soft-deletes a row by marking it with a time.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The company type table.
 */
public class CompanyTypeDB {

    public void insert(AppContext ctx, String id, CompanyType object) throws SQLException {
        // The caller supplies the id. The object gets the id only after the insert succeeds, and
        // insert leaves its loaded flag as it was.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "INSERT INTO WEBCENTER.WC_COMPANY_TYPE (OBJECT_ID, NAME) VALUES (?, ?)")) {
            stmt.setString(1, id);
            stmt.setString(2, object.getName());
            stmt.executeUpdate();
        }
        object.setObjectID(id);
    }

    public void update(AppContext ctx, CompanyType object) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_COMPANY_TYPE SET NAME = ? WHERE OBJECT_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, object.getName());
            stmt.setString(2, object.getObjectID());
            // Only a live row of the id is updated. A missing or deleted type updates zero rows
            // and so raises an SQLException.
            if (stmt.executeUpdate() != 1) {
                throw new SQLException("No company type " + object.getObjectID());
            }
        }
    }

    /**
     * Fills the object from the row of the id; it stays unloaded when there is none.
     */
    public void load(AppContext ctx, String id, CompanyType object) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT NAME FROM WEBCENTER.WC_COMPANY_TYPE WHERE OBJECT_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                // A deleted row counts as missing and leaves the object untouched.
                if (rs.next()) {
                    object.setObjectID(id);
                    object.setName(rs.getString(1));
                    object.successfulUpdate();
                }
            }
        }
    }

    public void markAsDeleted(AppContext ctx, String id) throws SQLException {
        // There is no DELETED filter, so marking a row again refreshes DELETED_TIME, and an
        // unknown id changes nothing without an error.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_COMPANY_TYPE SET DELETED = TRUE, DELETED_TIME = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?")) {
            stmt.setString(1, id);
            stmt.executeUpdate();
        }
    }
}
