/*
 * Reads and writes one row per sign-on instance and user in WEBCENTER.WC_SSO_USER_CONFIG, holding
 * whether the user is allowed and whether the row is marked deleted. Both methods use the
 * context's connection and turn any SQLException into a WebCenterRemoteException with the
 * unknown-SQL tag.
 */
package com.dorviza.wcr.sso.migration;

import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The users' own allow or deny on sign-on instances.
 */
public class LdapQueryAccess {

    /**
     * @param includeDeleted whether a deleted row counts too
     * @return the user's row for the instance, or null when there is none
     */
    public SSOUserConfigRecord getUserConfigByUserId(AppContext ctx, String ssoId, String userId, boolean includeDeleted) {
        // Without includeDeleted, the DELETED = FALSE filter hides deleted rows, so a deleted row
        // gives null just as a missing one does.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT ALLOW, DELETED FROM"
                + " WEBCENTER.WC_SSO_USER_CONFIG WHERE SSO_ID = ? AND USER_ID = ?" + (includeDeleted ? "" : " AND DELETED = FALSE"))) {
            stmt.setString(1, ssoId);
            stmt.setString(2, userId);
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first row is read, and the ids in the record come from the arguments,
                // not from the row.
                if (!rs.next()) {
                    return null;
                }
                SSOUserConfigRecord out = new SSOUserConfigRecord();
                out.setSsoId(ssoId);
                out.setUserId(userId);
                out.setAllow(rs.getBoolean(1));
                out.setDeleted(rs.getBoolean(2));
                return out;
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Inserts the row, or updates the user's row for the instance.
     */
    public void storeUserConfig(AppContext ctx, SSOUserConfigRecord config) {
        // Merges on the key SSO_ID and USER_ID, so storing the same pair twice updates one row
        // instead of adding a second.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("MERGE INTO WEBCENTER.WC_SSO_USER_CONFIG"
                + " (SSO_ID, USER_ID, ALLOW, DELETED, DELETED_TIME) KEY (SSO_ID, USER_ID)"
                + " VALUES (?, ?, ?, ?, CASE WHEN ? THEN CURRENT_TIMESTAMP END)")) {
            stmt.setString(1, config.getSsoId());
            stmt.setString(2, config.getUserId());
            stmt.setBoolean(3, config.isAllow());
            stmt.setBoolean(4, config.isDeleted());
            // The deleted flag is bound a second time for the CASE test.
            stmt.setBoolean(5, config.isDeleted());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
