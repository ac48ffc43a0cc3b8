/*
 * Names an error by a string and optionally carries the values its text mentions. parameterize
 * builds a new tag with those values as strings and leaves the original unchanged. render joins
 * the name and values into one text. Equality and hashing look only at the name, so a
 * parameterized tag still equals the plain tag and a constant of the same name.
 */
package com.eskographics.wc.ejb;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * The tag that names an error for the client. Two tags are equal when their names are, so a tag
 * written as a string literal equals the constant of the same name.
 */
public final class ErrorTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    /** The values the tag's text names, as strings; null when it has none. */
    private final String[] params;

    public ErrorTag(String name) {
        this(name, null);
    }

    private ErrorTag(String name, String[] params) {
        this.name = name;
        this.params = params;
    }

    /**
     * @return this tag with the values its text names
     */
    public ErrorTag parameterize(Object[] values) {
        // Each value goes through String.valueOf, so a null element becomes the text "null"; a
        // null array itself throws.
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = String.valueOf(values[i]);
        }
        // Returns a new tag; the name is kept and the original's params are left as they were.
        return new ErrorTag(name, texts);
    }

    /**
     * @return the tag's text: its name followed by its values. There are no translated texts, so
     * every locale (null too) gets the same.
     */
    public String render(Locale locale) {
        // Example: name "X" with values 1 and "a" renders as "X [1, a]"; with no values it is just
        // "X".
        return params == null ? name : name + " " + Arrays.toString(params);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // params are ignored, so "X" and "X" parameterized with any values are equal.
        // String.valueOf keeps a null name from throwing.
        return other instanceof ErrorTag && String.valueOf(name).equals(String.valueOf(((ErrorTag) other).name));
    }

    @Override
    public int hashCode() {
        // Hashes the same string equals compares, so equal tags always share a hash.
        return String.valueOf(name).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
