/*
 * Reports that an object cannot be removed while others use it; the tag is a plain string.
 */
package com.eskographics.wc.ejb;

/**
 * The object cannot go: others still use it.
 */
public class InUseException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public InUseException(String tag, String message) {
        super(tag, message);
    }
}
