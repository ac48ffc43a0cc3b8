package com.dorviza.webcenter.src.util;

/**
 * A statement of the connection a call's context hands out.
 */
public interface Statement extends java.sql.Statement {
}
