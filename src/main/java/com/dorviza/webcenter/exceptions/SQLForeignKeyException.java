/*
 * A subclass of SQLException with a message only, so a catch of SQLException catches it too unless
 * an earlier catch names this type.
 */
package com.dorviza.webcenter.exceptions;

import java.sql.SQLException;

/**
 * A write refused because another row still refers to the one written.
 */
public class SQLForeignKeyException extends SQLException {

    private static final long serialVersionUID = 1L;

    public SQLForeignKeyException(String message) {
        super(message);
    }
}
