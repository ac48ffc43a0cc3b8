/*
 * Checks the user name and password against the local users table through the SSOMgr it is given;
 * it needs no settings of its own.
 */
package com.dorviza.wcr.sso.defaultimpl;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.UserIdSuccesResponse;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.plugapi.SSOAuthenticatonFailure;
import com.dorviza.wcr.ssoapi.plugapi.SSOMgr;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.webcenter.src.root.User;

import java.sql.SQLException;

/**
 * The built-in sign-on: the user name and password are checked against the users table.
 */
public class UserTableAuth implements SSOInstanceWithPasswordRecheck {

    @Override
    public SSOResponse evaluate(SSOMgr mgr, SSOHttpRequest req) throws SQLException {
        // An empty name skips the lookup. An unknown name and a wrong password give the same
        // failure, so the response does not tell them apart.
        User user = StringUtils.checkForValue(req.username) ? mgr.fetchUserByName(req.username) : null;
        if (user == null || !mgr.checkPassword(user, req.password)) {
            return new SSOAuthenticatonFailure("Invalid user name or password", req.username);
        }
        return new UserIdSuccesResponse(user.getObjectID(), null);
    }

    /**
     * @return null: the sign-on keeps nothing of its own to end
     */
    @Override
    public SSOResponse logout(SSOMgr mgr, SSOHttpRequest req, String userId) {
        return null;
    }

    @Override
    public boolean recheckPassword(SSOMgr mgr, User user, String password) throws SQLException {
        // Uses the same SSOMgr password check as evaluate.
        return mgr.checkPassword(user, password);
    }
}
