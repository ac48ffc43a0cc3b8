/*
 * Reads and writes WC_MENU rows through the AppContext connection. COLUMNS fixes the column order
 * that insert binds and fill reads by index, and MenuListDB reuses both. Lookups by id or by name
 * go through loadWhere, which skips soft-deleted rows; markAsDeleted only flags the row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The menu table.
 */
public class MenuDB {

    /**
     * Package-visible so that MenuListDB builds its SELECT from it; reordering these names breaks
     * fill and the insert binding.
     */
    static final String COLUMNS = "OBJECT_ID, NAME, MENU_XML";

    public void insert(AppContext ctx, String id, Menu menu) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "INSERT INTO WEBCENTER.WC_MENU (" + COLUMNS + ") VALUES (?, ?, ?)")) {
            // The id is bound but not stored on the menu, which stays unloaded; the insert count
            // is not checked.
            stmt.setString(1, id);
            stmt.setString(2, menu.getName());
            stmt.setBytes(3, menu.getMenuXML());
            stmt.executeUpdate();
        }
    }

    public void update(AppContext ctx, Menu menu) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_MENU SET NAME = ?, MENU_XML = ? WHERE OBJECT_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, menu.getName());
            stmt.setBytes(2, menu.getMenuXML());
            stmt.setString(3, menu.getObjectID());
            // Zero rows, for a missing or soft-deleted menu, becomes an SQLException.
            if (stmt.executeUpdate() != 1) {
                throw new SQLException("No menu " + menu.getObjectID());
            }
        }
    }

    /**
     * Fills the menu from the row of the id; it stays unloaded when there is none.
     */
    public void load(AppContext ctx, String id, Menu menu) throws SQLException {
        loadWhere(ctx, "OBJECT_ID", id, menu);
    }

    public void findMenuByName(AppContext ctx, String name, Menu menu) throws SQLException {
        // There is no ORDER BY, so when several menus share a name the row the database returns
        // first is used.
        loadWhere(ctx, "NAME", name, menu);
    }

    public void markAsDeleted(AppContext ctx, String id) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_MENU SET DELETED = TRUE, DELETED_TIME = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?")) {
            stmt.setString(1, id);
            stmt.executeUpdate();
        }
    }

    private static void loadWhere(AppContext ctx, String column, String value, Menu menu) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT " + COLUMNS + " FROM WEBCENTER.WC_MENU WHERE " + column + " = ? AND DELETED = FALSE")) {
            stmt.setString(1, value);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    fill(rs, menu);
                }
            }
        }
    }

    static void fill(ResultSet rs, Menu menu) throws SQLException {
        menu.setObjectID(rs.getString(1));
        menu.setName(rs.getString(2));
        menu.setMenuXML(rs.getBytes(3));
        menu.successfulUpdate();
    }
}
