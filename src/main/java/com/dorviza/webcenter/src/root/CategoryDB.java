/*
 * Looks up one category by id or by name through a shared query and fills a Category that the
 * caller supplies, leaving it unloaded when nothing matches.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The attribute category table.
 */
public class CategoryDB {

    /** Fills the category of the id, deleted or not; it stays unloaded when there is none. */
    public void load(AppContext ctx, String id, Category category) throws SQLException {
        fill(ctx, "OBJECT_ID", id, category);
    }

    /** Fills the category of the name, deleted or not; it stays unloaded when there is none. */
    public void findByName(AppContext ctx, String name, Category category) throws SQLException {
        fill(ctx, "NAME", name, category);
    }

    private void fill(AppContext ctx, String column, String value, Category category) throws SQLException {
        // column goes into the SQL text, and both callers pass a fixed column name. ORDER BY
        // DELETED puts false before true, so when a live and a deleted category share a name, the
        // live one is filled.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT OBJECT_ID, DELETED FROM WEBCENTER.WC_CATEGORY WHERE " + column + " = ? ORDER BY DELETED")) {
            stmt.setString(1, value);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    category.loaded(rs.getString(1), rs.getBoolean(2));
                }
            }
        }
    }
}
