/*
 * A WebCenterRemoteException that always carries the ALL_LICENSES_IN_USE tag together with a
 * caller-given message.
 */
package com.dorviza.webcenter.exceptions;

import com.eskographics.wc.ejb.ErrorTag;
import com.eskographics.wc.ejb.WebCenterRemoteException;

/**
 * Every licence the server holds is in use.
 */
public class NoLicenseException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public static final ErrorTag ALL_LICENSES_IN_USE = new ErrorTag("ALL_LICENSES_IN_USE");

    /**
     * The tag is fixed here, so callers choose only the message.
     */
    public NoLicenseException(String message) {
        super(ALL_LICENSES_IN_USE, message);
    }
}
