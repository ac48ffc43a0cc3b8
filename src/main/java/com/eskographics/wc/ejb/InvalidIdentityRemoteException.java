/*
 * Reports that a call's user identity is not a session, and always carries the
 * INVALIDPARAMETER_TAG tag.
 */
package com.eskographics.wc.ejb;

/**
 * The user identity of the call is no session.
 */
public class InvalidIdentityRemoteException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public InvalidIdentityRemoteException(String message) {
        super(GeneralErrorTags.INVALIDPARAMETER_TAG, message);
    }
}
