package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.log.LogMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the sessions: the encrypted id of each maps to its AccessControlObject. The sessions are
 * kept in the session table, so a session that this server has not seen yet is read from there.
 */
public final class AccessControlMgr {

    private static final Logger log = LogMgr.getLogger(AccessControlMgr.class);

    private static final AccessControlMgr instance = new AccessControlMgr();

    private final Map<String, AccessControlObject> sessions = new ConcurrentHashMap<>();

    private AccessControlMgr() {
    }

    public static AccessControlMgr getInstance() {
        return instance;
    }

    /**
     * @return the session of the encrypted id, or null when there is none
     */
    public AccessControlObject authenticate(String encryptedID) {
        if (encryptedID == null || encryptedID.isEmpty()) {
            return null;
        }
        AccessControlObject aco = sessions.get(encryptedID);
        if (aco != null) {
            return aco;
        }
        try (Connection con = JBossDBConnectionWorkaround.getConnection();
                PreparedStatement stmt = con.prepareStatement("SELECT s.USER_ID, u.IS_ADMIN FROM WEBCENTER.WC_SESSION s"
                        + " JOIN WEBCENTER.WC_USER u ON u.OBJECT_ID = s.USER_ID WHERE s.ENCRYPTED_ID = ?")) {
            stmt.setString(1, encryptedID);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                aco = new AccessControlObject(rs.getString(1), rs.getBoolean(2));
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Failed to read the session", e);
            return null;
        }
        sessions.put(encryptedID, aco);
        return aco;
    }
}
