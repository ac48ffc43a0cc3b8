/*
 * Holds the user id of whoever an action was done for, taken directly or from an
 * AccessControlObject, unchanged after construction and serialisable.
 */
package com.dorviza.webcenter.notification;

import com.dorviza.webcenter.src.root.AccessControlObject;

import java.io.Serializable;

/**
 * The user on whose behalf something was done.
 */
public class Operator implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userID;

    public Operator(AccessControlObject aco) {
        this(aco.getUserId());
    }

    public Operator(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
