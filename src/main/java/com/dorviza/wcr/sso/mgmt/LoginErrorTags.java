/*
 * Holds shared ErrorTag constants for sign-on failures, each made once when the class loads.
 */
package com.dorviza.wcr.sso.mgmt;

import com.eskographics.wc.ejb.ErrorTag;

/**
 * Why a login, a session check or a password given again failed; each tag's name is the constant's
 * name.
 */
public final class LoginErrorTags {

    /** The user (a parameter) may not use the instance. */
    public static final ErrorTag SSO_AUTH_NOT_ALLOWED = new ErrorTag("SSO_AUTH_NOT_ALLOWED");
    public static final ErrorTag LOGIN_USER_NOT_ACTIVE = new ErrorTag("LOGIN_USER_NOT_ACTIVE");
    /** The details of the user (a parameter) could not be had from the instance (a parameter). */
    public static final ErrorTag SSO_USER_INFO_FETCH_FAILED = new ErrorTag("SSO_USER_INFO_FETCH_FAILED");
    public static final ErrorTag NOTLICENSED = new ErrorTag("NOTLICENSED");
    public static final ErrorTag LOGINFAILED = new ErrorTag("LOGINFAILED");
    public static final ErrorTag SSO_SESSION_VALIDATION_ERROR = new ErrorTag("SSO_SESSION_VALIDATION_ERROR");
    public static final ErrorTag SSO_PASSWORD_REENTRY_ERROR = new ErrorTag("SSO_PASSWORD_REENTRY_ERROR");
    public static final ErrorTag CREATE_FAILED_LOGIN_RECORD = new ErrorTag("CREATE_FAILED_LOGIN_RECORD");

    /**
     * Private, so the class only holds constants.
     */
    private LoginErrorTags() {
    }
}
