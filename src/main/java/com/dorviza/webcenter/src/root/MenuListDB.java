/*
 * Lists non-deleted menus under an optional name filter, and purges old soft-deleted ones.
 * loadList builds its SQL and its bind values side by side, so each placeholder has its value at
 * the same position; it then reads the rows with MenuDB.fill.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists of menus.
 */
public class MenuListDB {

    /** The filter field of a menu's name; its value is matched with SQL LIKE. */
    public static final int FIELD_NAME = 1;

    /**
     * Adds the menus that match every criterion of the filter (all menus when it is null or empty),
     * ordered by name.
     */
    public void loadList(AppContext ctx, Vector<Menu> list, Vector<Criteria> filter) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT " + MenuDB.COLUMNS + " FROM WEBCENTER.WC_MENU WHERE DELETED = FALSE");
        List<String> values = new ArrayList<>();
        if (filter != null) {
            for (Criteria criteria : filter) {
                // A criterion on any other field aborts the whole call before a query runs.
                if (criteria.getField() != FIELD_NAME) {
                    throw new IllegalArgumentException("Menus cannot be filtered on field " + criteria.getField());
                }
                sql.append(" AND NAME LIKE ?");
                // Only the from value is used, and the pattern is passed as given, so the caller
                // supplies any % or _ wildcards. Several criteria are ANDed: e.g. 'A%' and '%x'
                // match names that start with A and end with x.
                values.add(criteria.getFromValue());
            }
        }
        // ORDER BY goes after all the filter clauses.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql.append(" ORDER BY NAME").toString())) {
            for (int i = 0; i < values.size(); i++) {
                stmt.setString(i + 1, values.get(i));
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Menu menu = new Menu();
                    MenuDB.fill(rs, menu);
                    list.add(menu);
                }
            }
        }
    }

    /**
     * Removes the menus deleted more than ageHours ago, one at a time while running holds.
     */
    public static void cleanup(AppContext ctx, int ageHours, AtomicBoolean running) throws SQLException {
        DeletedRows.remove(ctx, ageHours, running, "WC_MENU");
    }
}
