/*
 * Pairs a type string with a path array in public final fields; the array is kept as passed, so
 * its elements can still be changed.
 */
package com.dorviza.webcenter.smartnames;

import java.io.Serializable;

/**
 * A name that stands for a value: its type and its path.
 */
public class SmartName implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String type;
    public final String[] path;

    public SmartName(String type, String[] path) {
        this.type = type;
        this.path = path;
    }
}
