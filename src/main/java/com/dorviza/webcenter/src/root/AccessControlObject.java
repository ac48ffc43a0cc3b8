package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A logged-in user's session.
 */
public class AccessControlObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final boolean admin;

    public AccessControlObject(String userId, boolean admin) {
        this.userId = userId;
        this.admin = admin;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAdmin() {
        return admin;
    }
}
