/*
 * Carries one member's user id, set once inside the package, as UserInGroupDB reads it.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A user's membership of a group.
 */
public class UserInGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userID;

    UserInGroup(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
