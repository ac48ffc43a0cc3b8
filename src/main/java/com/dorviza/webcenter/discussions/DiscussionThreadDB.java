/*
 * Fills a DiscussionThread the caller supplies from its row, so the caller passes one object in
 * and checks isLoaded afterwards.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The discussion threads.
 */
public class DiscussionThreadDB {

    /**
     * Fills the thread from the row of the id; it stays not loaded when there is none.
     */
    public void load(AppContext ctx, String threadID, DiscussionThread thread) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT CONTEXT_TYPE, CONTEXT_OBJECT_ID, OWNER_ID FROM WEBCENTER.WC_DISCUSSION_THREAD WHERE OBJECT_ID = ?")) {
            stmt.setString(1, threadID);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    // The stored context type must match an enum name exactly, else valueOf throws
                    // IllegalArgumentException; a null type throws NullPointerException.
                    thread.load(threadID, DiscussionThread.ThreadContextType.valueOf(rs.getString(1)), rs.getString(2), rs.getString(3));
                }
            }
        }
    }
}
