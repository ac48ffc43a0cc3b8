/*
 * Mutable holder of password rules with package-private setters; the minimum length starts at 6
 * and the expiry days at 0.
 */
package com.dorviza.webcenter.src.root;

/**
 * The rules for users' passwords.
 */
public class PasswordSettings {

    private int minimumLength = 6;
    private int expiryDays;

    void setMinimumLength(int minimumLength) {
        this.minimumLength = minimumLength;
    }

    /** @param expiryDays the days a password lasts; 0 is for ever */
    void setExpiryDays(int expiryDays) {
        this.expiryDays = expiryDays;
    }
}
