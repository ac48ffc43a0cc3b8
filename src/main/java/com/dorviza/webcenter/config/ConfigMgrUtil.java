/*
 * Writes every setting of a ConfigData to the profile defaults table in one transaction. For each
 * key it tries an update and inserts only when no row matched, reusing two statements prepared
 * once. Any SQL failure rolls back every key written so far and is rethrown, and the connection
 * and statements close when the outer try ends.
 */
package com.dorviza.webcenter.config;

import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Stores the system configuration as profile defaults.
 */
public final class ConfigMgrUtil {

    private ConfigMgrUtil() {
    }

    /**
     * Stores every setting of the configuration in one transaction; a setting already stored takes
     * the new value.
     */
    public static void setConfiguration(ConfigData config) throws SQLException {
        try (Connection con = JBossDBConnectionWorkaround.getConnection();
                PreparedStatement update = con.prepareStatement(
                        "UPDATE WEBCENTER.WC_PROFILE_DEFAULT SET KEY_VALUE = ? WHERE KEY_NAME = ?");
                PreparedStatement insert = con.prepareStatement(
                        "INSERT INTO WEBCENTER.WC_PROFILE_DEFAULT (KEY_NAME, KEY_VALUE) VALUES (?, ?)")) {
            // With auto-commit off, no key becomes visible until the commit after the last one.
            con.setAutoCommit(false);
            try {
                for (Map.Entry<String, String> setting : config.getSettings().entrySet()) {
                    update.setString(1, setting.getValue());
                    update.setString(2, setting.getKey());
                    // Zero rows updated means the key is new, so it is inserted; the update binds
                    // value then key, while the insert binds key then value.
                    if (update.executeUpdate() == 0) {
                        insert.setString(1, setting.getKey());
                        insert.setString(2, setting.getValue());
                        insert.executeUpdate();
                    }
                }
                con.commit();
            } catch (SQLException e) {
                con.rollback();
                throw e;
            }
        }
    }
}
