/*
 * Reads thread participants from the participant table, either as a list for one thread or for
 * many threads at once grouped by thread id. Both build participants from user ids alone and keep
 * the order in which rows come back.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The participants of discussion threads.
 */
public class DiscussionParticipantMgrDB {

    /**
     * @return the thread's participants
     */
    public List<DiscussionParticipant> loadDiscussionParticipants(AppContext ctx, String threadID) throws SQLException {
        // A thread with no rows, or an unknown id, gives an empty list, never null.
        List<DiscussionParticipant> out = new ArrayList<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT USER_ID FROM WEBCENTER.WC_DISCUSSION_PARTICIPANT WHERE THREAD_ID = ?")) {
            stmt.setString(1, threadID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    out.add(new DiscussionParticipant(rs.getString(1)));
                }
            }
        }
        return out;
    }

    /**
     * @return the participants of each of the threads that has any, by thread id
     */
    public Hashtable<String, List<DiscussionParticipant>> loadParticipantsForThreadList(AppContext ctx, Set<String> threadIDs)
            throws SQLException {
        Hashtable<String, List<DiscussionParticipant>> out = new Hashtable<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT THREAD_ID, USER_ID FROM WEBCENTER.WC_DISCUSSION_PARTICIPANT WHERE THREAD_ID = ANY(?)")) {
            // All ids go in one VARCHAR array parameter matched with ANY, so the whole set costs a
            // single query.
            stmt.setArray(1, ctx.getConnection().createArrayOf("VARCHAR", threadIDs.toArray()));
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // Threads with no participant rows get no entry, so callers must treat a
                    // missing key as no participants.
                    out.computeIfAbsent(rs.getString(1), id -> new ArrayList<>()).add(new DiscussionParticipant(rs.getString(2)));
                }
            }
        }
        return out;
    }
}
