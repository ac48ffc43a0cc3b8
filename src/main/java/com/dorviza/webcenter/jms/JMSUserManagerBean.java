/*
 * Answers whether an approval client's user id and password hash match a row of WC_JMS_USER;
 * CheckJMSUser compares the given hash with the one loadPasswordHash reads by user id.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.src.util.EjbSetup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The users of the message broker's clients (WEBCENTER.WC_JMS_USER: user id and password hash).
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class JMSUserManagerBean {

    protected EjbSetup _setupUtil = new EjbSetup();

    /** @return whether the user is known with that password hash */
    public boolean CheckJMSUser(JMSBaseObject user) {
        // A null password fails at once, and an unknown user reads null, which equals never
        // matches, so both give false; the comparison is exact and case-sensitive.
        return user.getPassword() != null && user.getPassword().equals(loadPasswordHash(user.getUserID()));
    }

    /** @return the user's password hash, or null for an unknown user */
    public String loadPasswordHash(String userID) {
        // Runs the lookup with a context from _setupUtil and returns the query's result; with
        // several rows for one id, the first one returned is used.
        return _setupUtil.withContext(ctx -> {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "SELECT PASSWORD_HASH FROM WEBCENTER.WC_JMS_USER WHERE USER_ID = ?")) {
                stmt.setString(1, userID);
                try (ResultSet rs = stmt.executeQuery()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            }
        });
    }
}
