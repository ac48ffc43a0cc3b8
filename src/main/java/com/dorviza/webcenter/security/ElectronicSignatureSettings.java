/*
 * Immutable set of three flags for an electronic signature prompt, fixed at construction and read
 * through the getters.
 */
package com.dorviza.webcenter.security;

import java.io.Serializable;

/**
 * What a user gives again to sign: the password, and with it the user name.
 */
public class ElectronicSignatureSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean passwordRequired;
    private final boolean userNameRequired;
    private final boolean autoCompleteEnabled;

    /**
     * Leaves auto-complete on: (true, false) behaves like the three-argument form with true,
     * false, true.
     */
    public ElectronicSignatureSettings(boolean passwordRequired, boolean userNameRequired) {
        this(passwordRequired, userNameRequired, true);
    }

    /**
     * Stores the flags as given; nothing checks them against each other, so a user name may be
     * required without a password.
     */
    public ElectronicSignatureSettings(boolean passwordRequired, boolean userNameRequired, boolean autoCompleteEnabled) {
        this.passwordRequired = passwordRequired;
        this.userNameRequired = userNameRequired;
        this.autoCompleteEnabled = autoCompleteEnabled;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public boolean isUserNameRequired() {
        return userNameRequired;
    }

    /** @return true when the browser may fill in the user name and password */
    public boolean isAutoCompleteEnabled() {
        return autoCompleteEnabled;
    }
}
