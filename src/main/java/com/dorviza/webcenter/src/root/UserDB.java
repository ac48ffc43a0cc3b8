/*
 * Reads and writes users and their passwords in WEBCENTER.WC_USER through the caller's AppContext
 * connection, one prepared statement per call. The single-user lookups share a private load that
 * runs a COLUMNS query with one parameter and hands the first row to read, which fills the User in
 * column order. Passwords never leave as text: setPassword stores "PBKDF2:iterations:salt:hash"
 * and checkPassword parses that same format to recompute and compare. The group lists append to
 * the caller's Vector and do not clear it.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The users table.
 */
public class UserDB {

    /**
     * The order of these columns is the argument order of User.load; read and loadUsersByIDs rely
     * on it.
     */
    static final String COLUMNS = "SELECT OBJECT_ID, USER_NAME, ACTIVE, EMAIL, FULL_NAME, FIRST_NAME, LAST_NAME FROM WEBCENTER.WC_USER";

    /**
     * Finds the user by user name, whatever its case.
     *
     * @return false when there is no such user
     */
    public boolean findUserByUserName(AppContext ctx, String userName, User out) throws SQLException {
        // Lowering both sides makes "ASmith" find "asmith". If two names differ only in case, load
        // keeps whichever row the database returns first.
        return load(ctx, COLUMNS + " WHERE LOWER(USER_NAME) = LOWER(?)", userName, out);
    }

    /**
     * @throws SQLException when there is no user of the id
     */
    public void load(AppContext ctx, String userId, User out) throws SQLException {
        // The boolean load reports a missing row; here that becomes an exception, while
        // loadSimpleUserInfoById turns it into null.
        if (!load(ctx, COLUMNS + " WHERE OBJECT_ID = ?", userId, out)) {
            throw new SQLException("No user " + userId);
        }
    }

    /**
     * @return the user of the id, or null when there is none
     */
    public User loadSimpleUserInfoById(AppContext ctx, String userId) throws SQLException {
        User user = new User();
        return load(ctx, COLUMNS + " WHERE OBJECT_ID = ?", userId, user) ? user : null;
    }

    /**
     * The sql must hold exactly one parameter, which receives value. Only the first row is read,
     * so a query matching several users fills out with one of them.
     */
    private static boolean load(AppContext ctx, String sql, String value, User out) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql)) {
            stmt.setString(1, value);
            try (ResultSet rs = stmt.executeQuery()) {
                // out is left untouched when there is no row, so callers must go by the result,
                // not by the object.
                if (!rs.next()) {
                    return false;
                }
                read(rs, out);
                return true;
            }
        }
    }

    /** Fills the user from the row of a query of the COLUMNS. */
    static void read(ResultSet rs, User out) throws SQLException {
        out.load(rs.getString(1), rs.getString(2), rs.getBoolean(3), rs.getString(4), rs.getString(5), rs.getString(6),
                rs.getString(7));
    }

    /**
     * @return the users of the ids; ids of no user are left out
     */
    public Set<User> loadUsersByIDs(AppContext ctx, Set<String> userIds) throws SQLException {
        Set<User> out = new HashSet<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(COLUMNS + " WHERE OBJECT_ID = ANY(?)")) {
            // All ids go in one array parameter, so one query serves the whole set. An empty set
            // matches nothing and returns an empty set.
            stmt.setArray(1, ctx.getConnection().createArrayOf("VARCHAR", userIds.toArray()));
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    User user = new User();
                    // Same column order as read; each row gets its own User, which is added to the
                    // HashSet.
                    user.load(rs.getString(1), rs.getString(2), rs.getBoolean(3), rs.getString(4), rs.getString(5),
                            rs.getString(6), rs.getString(7));
                    out.add(user);
                }
            }
        }
        return out;
    }

    /**
     * Adds the groups the user is in, by name.
     *
     * @param nameFilter the start of the names of the groups given; null for all
     */
    public void loadFilteredGroupList(AppContext ctx, String userId, String nameFilter, Vector<Group> out) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT G.OBJECT_ID, G.NAME, G.IS_ROLE"
                + " FROM WEBCENTER.WC_GROUP G JOIN WEBCENTER.WC_USER_IN_GROUP U ON U.GROUP_ID = G.OBJECT_ID"
                + " WHERE U.USER_ID = ?1 AND (?2 IS NULL OR G.NAME LIKE ?2 || '%') ORDER BY G.NAME")) {
            stmt.setString(1, userId);
            stmt.setString(2, nameFilter);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Group group = new Group();
                    group.setObjectID(rs.getString(1));
                    group.setName(rs.getString(2));
                    group.setRole(rs.getBoolean(3));
                    out.add(group);
                }
            }
        }
    }

    /**
     * @return whether the user is an administrator
     */
    public boolean isAdmin(AppContext ctx, String userId) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT IS_ADMIN FROM WEBCENTER.WC_USER WHERE OBJECT_ID = ?")) {
            stmt.setString(1, userId);
            try (ResultSet rs = stmt.executeQuery()) {
                // A missing user yields false, the same as a user who is not an administrator.
                return rs.next() && rs.getBoolean(1);
            }
        }
    }

    /**
     * Stores the user's details that sign-on instances supply.
     */
    public void update(AppContext ctx, User user) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_USER SET EMAIL = ?, FULL_NAME = ? WHERE OBJECT_ID = ?")) {
            // Only the email and full name are written, the details updateFrom can change; a user
            // with a null full name gets FULL_NAME set to null.
            stmt.setString(1, user.getEmail());
            stmt.setString(2, user.getFullName());
            stmt.setString(3, user.getObjectID());
            stmt.executeUpdate();
        }
    }

    /**
     * @return the ids of the users whose directory (LDAP) checks their password
     */
    public Collection<String> listLDAPUserIDs(AppContext ctx) throws SQLException {
        Collection<String> out = new ArrayList<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT OBJECT_ID FROM WEBCENTER.WC_USER WHERE LDAP_USER = TRUE ORDER BY OBJECT_ID");
                ResultSet rs = stmt.executeQuery()) {
            // Ordered by id, so repeated calls list the ids in the same order.
            while (rs.next()) {
                out.add(rs.getString(1));
            }
        }
        return out;
    }

    /**
     * @return true when the password matches the user's stored hash (PBKDF2:iterations:salt:hash,
     * PBKDF2 with HMAC-SHA256); a user without one has no password
     */
    public boolean checkPassword(AppContext ctx, String userId, String password) throws SQLException {
        String stored;
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT PASSWORD_HASH FROM WEBCENTER.WC_USER WHERE OBJECT_ID = ?")) {
            stmt.setString(1, userId);
            try (ResultSet rs = stmt.executeQuery()) {
                stored = rs.next() ? rs.getString(1) : null;
            }
        }
        // A missing user and an empty hash both end with too few parts and return false below.
        String[] parts = stored == null ? new String[0] : stored.split(":");
        // Example of an accepted value: "PBKDF2:10000:<salt>:<hash>", with exactly four
        // colon-separated parts. A non-numeric iteration count or invalid Base64 throws instead of
        // returning false.
        if (password == null || parts.length != 4 || !"PBKDF2".equals(parts[0])) {
            return false;
        }
        // The stored hash's length sets the derived length: a 32-byte hash asks pbkdf2 for 256
        // bits, matching what setPassword writes.
        byte[] expected = Base64.getDecoder().decode(parts[3]);
        // isEqual compares every byte rather than returning at the first difference.
        return MessageDigest.isEqual(expected,
                pbkdf2(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]), expected.length * 8));
    }

    /**
     * Stores the password as the users' passwords are stored: its hash, with a new salt.
     */
    public void setPassword(AppContext ctx, String userId, String password) throws SQLException {
        // A new 16-byte salt on each call makes the same password store differently every time.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_USER SET PASSWORD_HASH = ? WHERE OBJECT_ID = ?")) {
            // 10000 iterations and 256 bits give a 32-byte hash. This is the format checkPassword
            // splits on ":".
            stmt.setString(1, "PBKDF2:10000:" + base64.encodeToString(salt) + ":"
                    + base64.encodeToString(pbkdf2(password, salt, 10000, 256)));
            stmt.setString(2, userId);
            stmt.executeUpdate();
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations, int bits) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, bits)).getEncoded();
        } catch (GeneralSecurityException e) {
            // Turns the checked exception into an unchecked one, so callers only declare
            // SQLException.
            throw new IllegalStateException("PBKDF2 is not available", e);
        }
    }

    /**
     * Adds the groups and roles the user belongs to, those whose name is like the filter when one
     * is given.
     */
    public void loadGroupList(AppContext ctx, String userId, String nameFilter, Vector<Group> out) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT g.OBJECT_ID, g.NAME, g.IS_ROLE FROM WEBCENTER.WC_GROUP g JOIN WEBCENTER.WC_USER_IN_GROUP gu"
                        + " ON gu.GROUP_ID = g.OBJECT_ID WHERE gu.USER_ID = ? AND (? IS NULL OR g.NAME LIKE ?) ORDER BY g.OBJECT_ID")) {
            stmt.setString(1, userId);
            stmt.setString(2, nameFilter);
            stmt.setString(3, nameFilter);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Group group = new Group();
                    group.setObjectID(rs.getString(1));
                    group.setName(rs.getString(2));
                    group.setRole(rs.getBoolean(3));
                    out.add(group);
                }
            }
        }
    }
}
