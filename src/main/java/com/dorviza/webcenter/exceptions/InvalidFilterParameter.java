/*
 * A checked exception that holds only a message, so callers must catch it or declare it.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A list's input document does not hold the data locator or the columns that the list names.
 */
public class InvalidFilterParameter extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidFilterParameter(String message) {
        super(message);
    }
}
