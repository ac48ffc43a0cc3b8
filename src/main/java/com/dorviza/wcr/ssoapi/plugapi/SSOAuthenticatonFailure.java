/*
 * A serializable failure answer carrying the message to show and, when known, the user name that
 * was tried.
 */
package com.dorviza.wcr.ssoapi.plugapi;

/**
 * The instance did not authenticate the request.
 */
public class SSOAuthenticatonFailure implements SSOResponse {

    private static final long serialVersionUID = 1L;

    public final String message;
    private final String usedUserName;

    public SSOAuthenticatonFailure(String message) {
        // Leaves the tried user name null.
        this(message, null);
    }

    /**
     * @param usedUserName the user name that was tried, or null
     */
    public SSOAuthenticatonFailure(String message, String usedUserName) {
        this.message = message;
        this.usedUserName = usedUserName;
    }

    public String getUsedUserName() {
        return usedUserName;
    }
}
