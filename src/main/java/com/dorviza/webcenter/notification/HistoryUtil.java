/*
 * Saves a group management history record as rows that share one new id, splitting its new value
 * into numbered chunks of at most GroupManagementHistoryDB.MAX_VALUE_LENGTH characters.
 */
package com.dorviza.webcenter.notification;

import com.dorviza.webcenter.audittrail.group.GroupManagementHistory;
import com.dorviza.webcenter.audittrail.group.GroupManagementHistoryDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Stores history records.
 */
public final class HistoryUtil {

    private HistoryUtil() {
    }

    /**
     * Stores the record under a new id, its text split into chunks that fit the text column.
     */
    public static void chunkHistoryRecord(AppContext ctx, GroupManagementHistoryDB db, GroupManagementHistory history) throws SQLException {
        String id = db.getNextID(ctx);
        String value = history.getNewValue();
        // A null or empty value still gets a single row, chunk 0, holding the value as given.
        if (value == null || value.isEmpty()) {
            db.insert(ctx, id, 0, history, value);
            return;
        }
        // With a limit of L, a value of 2L+1 characters gives chunks 0 and 1 of L characters and
        // chunk 2 of one character.
        for (int chunkNo = 0, start = 0; start < value.length(); chunkNo++, start += GroupManagementHistoryDB.MAX_VALUE_LENGTH) {
            db.insert(ctx, id, chunkNo, history, value.substring(start, Math.min(value.length(), start + GroupManagementHistoryDB.MAX_VALUE_LENGTH)));
        }
    }
}
