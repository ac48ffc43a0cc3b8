/*
 * Stores workflow waits in WEBCENTER.WC_WFENGINE_WAIT, keyed in every query by trigger id. save
 * inserts a new row, update rewrites only its time, and deleteByTriggerID removes it.
 * findByTriggerID never returns null; a missing row gives an unloaded placeholder, so callers
 * check isLoaded.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The table of the workflow nodes' waits, one a trigger.
 */
public class WFEngineWaitDB {

    public void save(AppContext ctx, WFEngineWait wait) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "INSERT INTO WEBCENTER.WC_WFENGINE_WAIT (TRIGGER_ID, WF_ID, WAIT_UNTIL) VALUES (?, ?, ?)")) {
            stmt.setString(1, wait.getTriggerID());
            stmt.setString(2, wait.getWfID());
            stmt.setTimestamp(3, wait.getWaitUntil());
            stmt.executeUpdate();
        }
    }

    /** @return the trigger's wait; not loaded when there is none */
    public WFEngineWait findByTriggerID(AppContext ctx, String triggerID) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT WF_ID, WAIT_UNTIL FROM WEBCENTER.WC_WFENGINE_WAIT WHERE TRIGGER_ID = ?")) {
            stmt.setString(1, triggerID);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    // The placeholder keeps the trigger id, with a null workflow id and time, and
                    // is left unloaded.
                    return new WFEngineWait(null, triggerID, null);
                }
                WFEngineWait wait = new WFEngineWait(rs.getString(1), triggerID, rs.getTimestamp(2));
                wait.setLoaded();
                return wait;
            }
        }
    }

    /** Writes the wait's time. */
    public void update(AppContext ctx, WFEngineWait wait) throws SQLException {
        // Only the time changes. With no row for the trigger, nothing is updated and no error is
        // raised.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_WFENGINE_WAIT SET WAIT_UNTIL = ? WHERE TRIGGER_ID = ?")) {
            stmt.setTimestamp(1, wait.getWaitUntil());
            stmt.setString(2, wait.getTriggerID());
            stmt.executeUpdate();
        }
    }

    /**
     * The update count is not checked, so deleting a trigger without a wait is not an error.
     */
    public void deleteByTriggerID(AppContext ctx, String triggerID) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "DELETE FROM WEBCENTER.WC_WFENGINE_WAIT WHERE TRIGGER_ID = ?")) {
            stmt.setString(1, triggerID);
            stmt.executeUpdate();
        }
    }
}
