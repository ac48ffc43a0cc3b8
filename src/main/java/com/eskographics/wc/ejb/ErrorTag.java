package com.eskographics.wc.ejb;

import java.io.Serializable;

/**
 * The tag that names an error for the client. Two tags are equal when their names are, so a tag
 * written as a string literal equals the constant of the same name.
 */
public final class ErrorTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public ErrorTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ErrorTag && String.valueOf(name).equals(String.valueOf(((ErrorTag) other).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
