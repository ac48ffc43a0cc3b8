package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The users table.
 */
public class UserDB {

    static final String COLUMNS = "SELECT OBJECT_ID, USER_NAME, ACTIVE, EMAIL, FULL_NAME, FIRST_NAME, LAST_NAME FROM WEBCENTER.WC_USER";

    /**
     * Finds the user by user name, whatever its case.
     *
     * @return false when there is no such user
     */
    public boolean findUserByUserName(AppContext ctx, String userName, User out) throws SQLException {
        return load(ctx, COLUMNS + " WHERE LOWER(USER_NAME) = LOWER(?)", userName, out);
    }

    /**
     * @throws SQLException when there is no user of the id
     */
    public void load(AppContext ctx, String userId, User out) throws SQLException {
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

    private static boolean load(AppContext ctx, String sql, String value, User out) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql)) {
            stmt.setString(1, value);
            try (ResultSet rs = stmt.executeQuery()) {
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
     * Stores the user's details that sign-on instances supply.
     */
    public void update(AppContext ctx, User user) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_USER SET EMAIL = ?, FULL_NAME = ? WHERE OBJECT_ID = ?")) {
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
        String[] parts = stored == null ? new String[0] : stored.split(":");
        if (password == null || parts.length != 4 || !"PBKDF2".equals(parts[0])) {
            return false;
        }
        byte[] expected = Base64.getDecoder().decode(parts[3]);
        try {
            byte[] actual = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(
                    password.toCharArray(), Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1]),
                    expected.length * 8)).getEncoded();
            return MessageDigest.isEqual(expected, actual);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("PBKDF2 is not available", e);
        }
    }
}
