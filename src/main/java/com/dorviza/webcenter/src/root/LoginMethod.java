/*
 * Groups three enums: where a login comes from, why a session ended and why a login failed. The
 * private constructor keeps the class from being instantiated, so it serves only as their
 * namespace.
 */
package com.dorviza.webcenter.src.root;

/**
 * How a session starts, fails to start and ends.
 */
public final class LoginMethod {

    /** Where the login comes from. */
    public enum LoginBy {
        WEB, SDK
    }

    /** Why a session ended. */
    public enum LogoutBy {
        UNKNOWN, USER, FORCED
    }

    /** Why a login failed. */
    public enum LoginFailBy {
        INVALID_CREDENTIALS, USER_NOT_ACTIVE, WC_NOT_LICENSED
    }

    private LoginMethod() {
    }
}
