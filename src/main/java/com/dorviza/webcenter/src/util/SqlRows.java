/*
 * Runs one parameterized query on the context's connection and copies the whole result into memory
 * before the statement and result set are closed. ids builds on query and keeps only the first
 * column of each row.
 */
package com.dorviza.webcenter.src.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a query with values as parameters and hands back its rows.
 */
public final class SqlRows {

    private SqlRows() {
    }

    /** @return the rows, each an array of its columns */
    public static List<Object[]> query(AppContext ctx, String sql, Object... values) throws SQLException {
        List<Object[]> out = new ArrayList<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql)) {
            // JDBC parameters start at 1, so values[0] binds the first "?". The values must match
            // the placeholders in count and order.
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                // Every row array has this width. JDBC column c+1 lands at array index c.
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[columns];
                    for (int c = 0; c < columns; c++) {
                        row[c] = rs.getObject(c + 1);
                    }
                    out.add(row);
                }
            }
        }
        return out;
    }

    /** @return the first column of each row, as text */
    public static List<String> ids(AppContext ctx, String sql, Object... values) throws SQLException {
        List<String> out = new ArrayList<>();
        for (Object[] row : query(ctx, sql, values)) {
            // The cast throws ClassCastException when the column's object is not a String. SQL
            // NULL stays null.
            out.add((String) row[0]);
        }
        return out;
    }
}
