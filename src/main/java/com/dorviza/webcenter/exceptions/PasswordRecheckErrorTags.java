/*
 * Four ErrorTag constants for a password recheck: user name required, invalid user name, invalid
 * password, and recheck not supported. Each string equals its field name.
 */
package com.dorviza.webcenter.exceptions;

import com.eskographics.wc.ejb.ErrorTag;

/**
 * Why a user's password, given again, was not accepted; each tag's name is the constant's name.
 */
public final class PasswordRecheckErrorTags {

    public static final ErrorTag USERNAME_RECHECK_REQUIRED = new ErrorTag("USERNAME_RECHECK_REQUIRED");
    public static final ErrorTag PASSWORD_RECHECK_INVALID_USERNAME = new ErrorTag("PASSWORD_RECHECK_INVALID_USERNAME");
    public static final ErrorTag PASSWORD_RECHECK_INVALID_PASSWORD = new ErrorTag("PASSWORD_RECHECK_INVALID_PASSWORD");
    public static final ErrorTag PASSWORD_RECHECK_NOT_SUPPORTED = new ErrorTag("PASSWORD_RECHECK_NOT_SUPPORTED");

    /**
     * Never instantiated; the constants are the class's whole use.
     */
    private PasswordRecheckErrorTags() {
    }
}
