/*
 * Purges soft-deleted rows for the cleaners. remove selects one WEBCENTER table's rows flagged
 * DELETED before a cutoff, through an updatable forward-only result set. For each row it first
 * deletes the rows of every dependent table that refer to the row's first column, then deletes the
 * row itself through the cursor.
 */
package com.dorviza.webcenter.ejb.util.sql;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cleaners' deleting: removes the rows marked deleted longer ago than an age.
 */
public final class DeletedRows {

    /**
     * Not instantiable; only the static method is used.
     */
    private DeletedRows() {
    }

    /**
     * Removes, one at a time while running holds, the rows of the table (in schema WEBCENTER) whose
     * DELETED flag is set and whose DELETED_TIME is more than ageHours ago.
     *
     * @param dependents "TABLE.COLUMN" of the rows that refer to a removed row by its first
     *        column; they are removed before it
     */
    public static void remove(AppContext ctx, int ageHours, AtomicBoolean running, String table, String... dependents)
            throws SQLException {
        // The connection belongs to ctx and is not closed here. Only the statements and the result
        // set are closed.
        Connection con = ctx.getConnection();
        try (PreparedStatement stmt = con.prepareStatement("SELECT * FROM WEBCENTER." + table
                + " WHERE DELETED = TRUE AND DELETED_TIME < ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)) {
            // The cutoff is now minus ageHours. For example, ageHours 24 at noon selects rows
            // deleted before noon of the previous day. ageHours 0 selects every row flagged before
            // this moment.
            stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(ageHours)));
            try (ResultSet rs = stmt.executeQuery()) {
                // running is checked before each row. Clearing it ends the loop after the current
                // row's deletes, and the rows removed so far are not undone here.
                while (running.get() && rs.next()) {
                    for (String dependent : dependents) {
                        // Each dependent must contain a dot. Without one, tableAndColumn[1] throws
                        // ArrayIndexOutOfBoundsException before anything is deleted for that row.
                        String[] tableAndColumn = dependent.split("\\.");
                        try (PreparedStatement delete = con.prepareStatement(
                                "DELETE FROM WEBCENTER." + tableAndColumn[0] + " WHERE " + tableAndColumn[1] + " = ?")) {
                            // The value of the selected row's first column is the key that the
                            // dependent rows are matched on.
                            delete.setObject(1, rs.getObject(1));
                            delete.executeUpdate();
                        }
                    }
                    // Deleting the row through the cursor needs the CONCUR_UPDATABLE result set
                    // requested above.
                    rs.deleteRow();
                }
            }
        }
    }
}
