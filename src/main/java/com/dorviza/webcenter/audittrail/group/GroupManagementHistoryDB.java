/*
 * Writes group management history rows through the context's connection. A caller takes one id
 * from getNextID and calls insert once per chunk of the record's text, with that id and chunk
 * numbers 0, 1, 2 and so on; for example, 2500 characters give chunks 0, 1 and 2 of 1000, 1000 and
 * 500 characters.
 */
package com.dorviza.webcenter.audittrail.group;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The group management history table. A record's text is stored in chunks of at most
 * {@link #MAX_VALUE_LENGTH} characters, one row each, numbered from 0.
 */
public class GroupManagementHistoryDB {

    /** The length of the text column. */
    public static final int MAX_VALUE_LENGTH = 1000;

    public String getNextID(AppContext ctx) throws SQLException {
        // The id comes from the context's id generator, for the context's site.
        return ctx.getIdGenerator().getNextGroupManagementHistoryID(ctx.getSiteID());
    }

    /**
     * The bean's own text is not written; only valueChunk is, so the caller does the splitting,
     * and each row repeats the other columns.
     */
    public void insert(AppContext ctx, String id, int chunkNo, GroupManagementHistory history, String valueChunk) throws SQLException {
        // try-with-resources closes the statement; the connection is left open.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "INSERT INTO WEBCENTER.WC_GROUP_MANAGEMENT_HISTORY (OBJECT_ID, CHUNK_NO, OPERATOR_ID, EVENT_ID, GROUP_ID, USER_ID,"
                        + " NEW_VALUE, CREATED) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            stmt.setString(1, id);
            stmt.setInt(2, chunkNo);
            stmt.setString(3, history.getOperator() == null ? null : history.getOperator().getUserID());
            stmt.setString(4, history.getEventID());
            stmt.setString(5, history.getGroupID());
            stmt.setString(6, history.getUserID());
            stmt.setString(7, valueChunk);
            // The CREATED time is taken from this JVM's clock at each insert, so the chunks of one
            // record can differ slightly.
            stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
            stmt.executeUpdate();
        }
    }
}
