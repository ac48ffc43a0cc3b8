/*
 * Copies password rules from two profile default keys into a PasswordSettings.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

/**
 * Reads the password rules from the profile defaults.
 */
public class PasswordSettingsDB {

    private final ProfileDefaultDB profileDefaults = new ProfileDefaultDB();

    /**
     * Sets the rules that the profile defaults hold; the others keep their defaults.
     */
    public void load(AppContext ctx, PasswordSettings out) throws SQLException {
        String minimumLength = profileDefaults.loadKey(ctx, "WC_PASSWORD_MIN_LENGTH");
        if (minimumLength != null) {
            // Surrounding blanks are trimmed; a value that is not a number throws
            // NumberFormatException, and then the expiry days are not read.
            out.setMinimumLength(Integer.parseInt(minimumLength.trim()));
        }
        String expiryDays = profileDefaults.loadKey(ctx, "WC_PASSWORD_EXPIRY_DAYS");
        if (expiryDays != null) {
            out.setExpiryDays(Integer.parseInt(expiryDays.trim()));
        }
    }
}
