/*
 * A checked exception with a message only and, unlike NoLicenseException, no ErrorTag.
 */
package com.dorviza.webcenter.exceptions;

/**
 * The server holds no licence for what was asked.
 */
public class NotLicensedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotLicensedException(String message) {
        super(message);
    }
}
