/*
 * Caches sessions in memory over the WC_SESSION table. login checks the licence and inserts a row;
 * authenticate looks in the cache and falls back to a query; the logout methods delete rows and
 * then drop the matching cache entries. Only authenticate fills the cache. Reads use their own
 * connection from JBossDBConnectionWorkaround, while writes use the caller's AppContext
 * connection.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NotLicensedException;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the sessions: the encrypted id of each maps to its AccessControlObject. The sessions are
 * kept in the session table, so a session that this server has not seen yet is read from there.
 */
public final class AccessControlMgr {

    private static final Logger log = LogMgr.getLogger(AccessControlMgr.class);

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final AccessControlMgr instance = new AccessControlMgr();

    /**
     * Concurrent, so several threads can read and fill it without locking; keyed by encrypted id.
     */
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
        // Null or empty ids return null before the cache or the database is touched.
        if (encryptedID == null || encryptedID.isEmpty()) {
            return null;
        }
        AccessControlObject aco = sessions.get(encryptedID);
        if (aco != null) {
            return aco;
        }
        try (Connection con = JBossDBConnectionWorkaround.getConnection();
                PreparedStatement stmt = con.prepareStatement("SELECT s.USER_ID, u.IS_ADMIN, u.USER_NAME, s.SSOIID,"
                        + " s.ORIGINAL_SSOIID, s.DELEGATE_ID, d.USER_NAME, u.IS_MGR, u.IS_PROJECT_CREATOR FROM WEBCENTER.WC_SESSION s"
                        + " JOIN WEBCENTER.WC_USER u ON u.OBJECT_ID = s.USER_ID"
                        + " LEFT JOIN WEBCENTER.WC_USER d ON d.OBJECT_ID = s.DELEGATE_ID WHERE s.ENCRYPTED_ID = ?")) {
            stmt.setString(1, encryptedID);
            try (ResultSet rs = stmt.executeQuery()) {
                // An unknown id returns null and caches nothing, so each later call queries again.
                if (!rs.next()) {
                    return null;
                }
                // Columns 1 to 7 feed the constructor in select order; 6 and 7 come from the
                // delegate join and are null for a session without a delegate.
                aco = new AccessControlObject(rs.getString(1), rs.getBoolean(2), rs.getString(3), rs.getString(4),
                        rs.getString(5), rs.getString(6), rs.getString(7));
                aco.setMgr(rs.getBoolean(8));
                aco.encryptedValue = encryptedID;
                aco.projectCreator = rs.getBoolean(9);
            }
        } catch (SQLException e) {
            // A database failure looks to the caller like an unknown session.
            log.log(Level.SEVERE, "Failed to read the session", e);
            return null;
        }
        // Once cached, the entry is returned without a query until logout, ForceLogoutUser or
        // resetUserTables removes it.
        sessions.put(encryptedID, aco);
        return aco;
    }

    /**
     * Starts a session for the user once the licence allows one more: refused when the server holds
     * no licence (NotLicensedException) or when the counted licences are all in use
     * (NoLicenseException).
     *
     * @param notEnforced the user's details were not enforced from the sign-on instance
     * @param amountOfDelegatorUsers the users the user acts for, each of whom takes a licence too
     */
    public Login login(AppContext ctx, User user, String hostURL, String remoteAddr, String ssoiid,
            LoginMethod.LoginBy loginBy, boolean autoExpire, boolean notEnforced, boolean ssoSupportsPasswordRecheck,
            LicenseMgr licenseMgr, int amountOfDelegatorUsers) throws SQLException, NotLicensedException {
        // Counts the other users with a session: if A, B and C hold sessions and B logs in again,
        // others is [A, C] and checkLogin sees 2.
        Vector<String> others = getUniqueUsersLoggedIn();
        // The list is distinct, so removing the first match drops the user entirely.
        others.remove(user.getObjectID());
        licenseMgr.checkLogin(others.size(), amountOfDelegatorUsers);
        // A random UUID string becomes the session's id and its cache key.
        String encryptedID = UUID.randomUUID().toString();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_SESSION (ENCRYPTED_ID,"
                + " USER_ID, SSOIID, REMOTE_ADDRESS, HOST_URL, LOGIN_BY, AUTO_EXPIRE) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            stmt.setString(1, encryptedID);
            stmt.setString(2, user.getObjectID());
            stmt.setString(3, ssoiid);
            stmt.setString(4, remoteAddr);
            stmt.setString(5, hostURL);
            // A null loginBy is stored as NULL, otherwise as its enum name.
            stmt.setString(6, loginBy == null ? null : loginBy.name());
            stmt.setBoolean(7, autoExpire);
            stmt.executeUpdate();
        }
        log.info("User " + user.getName() + " logged in");
        // The new session is not cached; the first authenticate with this id reads it back from
        // the table.
        return new Login(encryptedID, user.getObjectID(), ssoiid, ssoSupportsPasswordRecheck, notEnforced);
    }

    /**
     * Ends the session of the encrypted id.
     */
    public void logout(AppContext ctx, String encryptedID, LoginMethod.LogoutBy logoutBy) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "DELETE FROM WEBCENTER.WC_SESSION WHERE ENCRYPTED_ID = ?")) {
            stmt.setString(1, encryptedID);
            stmt.executeUpdate();
        }
        // Runs only after the delete succeeded; a SQLException leaves the cached session in place.
        sessions.remove(encryptedID);
        log.info("Session ended, logout by " + logoutBy);
    }

    /**
     * Ends every session of the user, those in which the user acts for another too. Only an
     * administrator may.
     */
    public void ForceLogoutUser(AppContext ctx, String userID, String encryptedID) throws SQLException {
        // The caller is checked through its own encrypted id; a null, unknown or non-admin caller
        // is refused before anything is deleted.
        AccessControlObject caller = authenticate(encryptedID);
        if (caller == null || !caller.isAdmin()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only an administrator may log users out");
        }
        // Matches both columns, so the sessions the user holds and those in which the user is the
        // delegate both end.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "DELETE FROM WEBCENTER.WC_SESSION WHERE USER_ID = ? OR DELEGATE_ID = ?")) {
            stmt.setString(1, userID);
            stmt.setString(2, userID);
            stmt.executeUpdate();
        }
        // removeIf on the values view removes the matching entries from the map itself, covering
        // sessions cached for either role.
        sessions.values().removeIf(aco -> userID.equals(aco.getUserId()) || userID.equals(aco.getDelegateID()));
        log.info("User " + userID + " logged out by " + LoginMethod.LogoutBy.FORCED);
    }

    /**
     * Ends every session.
     */
    public void resetUserTables(AppContext ctx) throws SQLException {
        // Deletes every row; the cache is cleared only if the delete succeeds.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("DELETE FROM WEBCENTER.WC_SESSION")) {
            stmt.executeUpdate();
        }
        sessions.clear();
    }

    /** @return the users that have a session, each once */
    public Vector<String> getUniqueUsersLoggedIn() {
        // Sorted and distinct, so a user with several sessions appears once.
        return loadUserIds("SELECT DISTINCT USER_ID FROM WEBCENTER.WC_SESSION ORDER BY USER_ID");
    }

    /** @return the user of each session */
    public Vector<String> getLoggedInUserList() {
        // One entry per session, so a user with two sessions appears twice.
        return loadUserIds("SELECT USER_ID FROM WEBCENTER.WC_SESSION");
    }

    /** @return the delegate of each delegated session */
    public Vector<String> getLoggedInDelegateList() {
        return loadUserIds("SELECT DELEGATE_ID FROM WEBCENTER.WC_SESSION WHERE DELEGATE_ID IS NOT NULL");
    }

    /**
     * Unlike authenticate, a SQL failure here is thrown as WebCenterRemoteException rather than
     * turned into an empty result.
     */
    private static Vector<String> loadUserIds(String sql) {
        Vector<String> out = new Vector<>();
        try (Connection con = JBossDBConnectionWorkaround.getConnection();
                PreparedStatement stmt = con.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                out.add(rs.getString(1));
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        return out;
    }
}
