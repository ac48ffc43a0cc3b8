/*
 * Reads and writes the rows of the profile default table. getCachedProfileDefault loads every row
 * once into a shared ProfileDefault, over a connection it opens and closes itself. loadKey reads
 * one key through the caller's context, and insert adds a row. The cached object is never
 * reloaded, so a value inserted after the first load is seen by loadKey but not by the cached
 * settings.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The profile defaults: the system settings, a value for each key.
 */
public class ProfileDefaultDB {

    /**
     * Shared by every caller, and assigned only inside the synchronized getter; nothing ever
     * resets it.
     */
    private static ProfileDefault cached;

    /**
     * @return the settings as read at their first use
     */
    public static synchronized ProfileDefault getCachedProfileDefault() throws SQLException {
        // The class lock keeps two first callers from both loading. cached is assigned only after
        // load returns, so a failing load leaves it null and the next call tries again.
        if (cached == null) {
            try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
                ProfileDefault settings = new ProfileDefault();
                new ProfileDefaultDB().load(new AppContext(con), settings);
                cached = settings;
            }
        }
        return cached;
    }

    public void insert(AppContext ctx, String key, String value) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "INSERT INTO WEBCENTER.WC_PROFILE_DEFAULT (KEY_NAME, KEY_VALUE) VALUES (?, ?)")) {
            stmt.setString(1, key);
            stmt.setString(2, value);
            stmt.executeUpdate();
        }
    }

    /**
     * @return the value of the key, or null when it is not set
     */
    public String loadKey(AppContext ctx, String key) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT KEY_VALUE FROM WEBCENTER.WC_PROFILE_DEFAULT WHERE KEY_NAME = ?")) {
            stmt.setString(1, key);
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first matching row is read; null tells callers the key is not set.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Fills the settings with every profile default.
     */
    public void load(AppContext ctx, ProfileDefault out) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT KEY_NAME, KEY_VALUE FROM WEBCENTER.WC_PROFILE_DEFAULT");
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                // A later row with the same key overwrites an earlier one in the map.
                out.values.put(rs.getString(1), rs.getString(2));
            }
        }
    }
}
