/*
 * An immutable, serializable pair of an encrypted session UUID and the URI that was called;
 * toString prints just the URI.
 */
package com.dorviza.wcr.urid;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifies a request: the URI that was called and the encrypted id of the caller's session.
 */
public class URID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID encryptedID;
    private final String uri;

    public URID(UUID encryptedID, String uri) {
        this.encryptedID = encryptedID;
        this.uri = uri;
    }

    public UUID getEncryptedID() {
        return encryptedID;
    }

    public String getUri() {
        return uri;
    }

    /**
     * @return the part of the URI after '#', or null when it has none
     */
    public String getFragment() {
        // Takes everything after the first '#': "/page#top" gives "top" and "/page#" gives an
        // empty string. A null URI, or one without '#', gives null.
        int hash = uri == null ? -1 : uri.indexOf('#');
        return hash < 0 ? null : uri.substring(hash + 1);
    }

    @Override
    public String toString() {
        return uri;
    }
}
