/*
 * Turns an approval client id into its user name and password hash and back; the two methods are
 * inverses as long as the hash holds no colon.
 */
package com.dorviza.webcenter.activemq.tunnel;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The approval clients' ids: a user name and a password hash, joined by a colon and Base64
 * (URL-safe) encoded.
 */
public final class WCRTunnelManager {

    private WCRTunnelManager() {
    }

    /** @return the user name and the password hash that the id holds */
    public static String[] id2UsernamePass(String clientID) {
        // Base64.Decoder.decode throws IllegalArgumentException on input that is not URL-safe
        // Base64.
        String joined = new String(Base64.getUrlDecoder().decode(clientID), StandardCharsets.UTF_8);
        // Splitting at the last colon lets the user name hold colons: user "a:b" with hash "h"
        // joins to "a:b:h" and splits back to "a:b" and "h".
        int colon = joined.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Not an approval client id");
        }
        return new String[] { joined.substring(0, colon), joined.substring(colon + 1) };
    }

    public static String usernamePass2ID(String user, String pass) {
        return Base64.getUrlEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
    }
}
