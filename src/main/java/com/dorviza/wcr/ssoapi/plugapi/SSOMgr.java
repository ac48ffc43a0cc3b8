package com.dorviza.wcr.ssoapi.plugapi;

import com.dorviza.webcenter.src.root.User;

import java.sql.SQLException;

/**
 * What the server offers a sign-on instance while it serves one request.
 */
public interface SSOMgr {

    /** @return the user of the id */
    User fetchUserById(String userId) throws SQLException;

    /** @return the user of the user name, or null when there is none */
    User fetchUserByName(String userName) throws SQLException;

    /** @return true when the password is the one the users table holds for the user */
    boolean checkPassword(User user, String password) throws SQLException;
}
