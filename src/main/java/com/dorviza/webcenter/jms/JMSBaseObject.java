/*
 * Plain serializable holder of two strings set through setters; both start null. CheckJMSUser
 * compares the password field with the stored hash, so it must hold the hash, not the plain text.
 */
package com.dorviza.webcenter.jms;

import java.io.Serializable;

/**
 * An approval client's credentials: its user id and its password hash.
 */
public class JMSBaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userID;
    private String password;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
