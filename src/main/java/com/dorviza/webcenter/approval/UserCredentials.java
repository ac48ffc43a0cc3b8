/*
 * Carries what a user enters to sign, and is serializable so that it can cross a remote call; the
 * user name is optional and the password is kept as given.
 */
package com.dorviza.webcenter.approval;

import java.io.Serializable;
import java.util.Optional;

/**
 * The password, and possibly the user name, a user gives to sign.
 */
public class UserCredentials implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;
    private final String password;

    /**
     * @param username the user name, or null when none was given
     */
    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public Optional<String> getUsername() {
        // A missing user name reads as an empty Optional rather than as null.
        return Optional.ofNullable(username);
    }

    public String getPassword() {
        return password;
    }
}
