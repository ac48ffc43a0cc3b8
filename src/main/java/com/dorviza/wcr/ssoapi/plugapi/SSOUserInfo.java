/*
 * An immutable pair of email and full name, handed from an instance's getUserInfo to the server.
 */
package com.dorviza.wcr.ssoapi.plugapi;

/**
 * The details of a user that a sign-on instance knows; null for those it does not.
 */
public class SSOUserInfo {

    private final String email;
    private final String fullName;

    public SSOUserInfo(String email, String fullName) {
        this.email = email;
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }
}
