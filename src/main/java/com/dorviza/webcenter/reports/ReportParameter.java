/*
 * Immutable pair of a parameter name and its value.
 */
package com.dorviza.webcenter.reports;

import java.io.Serializable;

/**
 * A named value that a report is run with.
 */
public class ReportParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * Any object; serializing the parameter needs the value itself to be serializable.
     */
    private final Object value;

    public ReportParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
