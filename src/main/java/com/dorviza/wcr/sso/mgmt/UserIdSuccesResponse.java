/*
 * An immutable login answer with the authenticated user's id and the page to show afterwards. As
 * an SSOResponse it is serializable, so it has a fixed serialVersionUID.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;

/**
 * The instance authenticated the request as the user.
 */
public class UserIdSuccesResponse implements SSOResponse {

    private static final long serialVersionUID = 1L;

    public final String userID;
    /** The page the user asked for before the login, or null. */
    public final String urlwanted;

    public UserIdSuccesResponse(String userID, String urlwanted) {
        this.userID = userID;
        this.urlwanted = urlwanted;
    }
}
