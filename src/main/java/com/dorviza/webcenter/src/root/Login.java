/*
 * Immutable, serializable record of a started session that is returned to the client; every field
 * is set once, in the constructor.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A started session as the client gets it.
 */
public class Login implements Serializable {

    /**
     * Fixed so that serialized forms stay compatible as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private final String encryptedID;
    private final String userID;
    private final String ssoiid;
    private final boolean passwordRecheckSupported;
    private final boolean userInfoNotEnforced;

    public Login(String encryptedID, String userID, String ssoiid, boolean passwordRecheckSupported,
            boolean userInfoNotEnforced) {
        this.encryptedID = encryptedID;
        this.userID = userID;
        this.ssoiid = ssoiid;
        this.passwordRecheckSupported = passwordRecheckSupported;
        this.userInfoNotEnforced = userInfoNotEnforced;
    }

    /** @return the session's id, which the client passes as its identity */
    public String getEncryptedID() {
        return encryptedID;
    }
}
