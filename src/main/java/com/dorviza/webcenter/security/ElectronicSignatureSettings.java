package com.dorviza.webcenter.security;

import java.io.Serializable;

/**
 * What a user gives again to sign: the password, and with it the user name.
 */
public class ElectronicSignatureSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean passwordRequired;
    private final boolean userNameRequired;

    public ElectronicSignatureSettings(boolean passwordRequired, boolean userNameRequired) {
        this.passwordRequired = passwordRequired;
        this.userNameRequired = userNameRequired;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public boolean isUserNameRequired() {
        return userNameRequired;
    }
}
