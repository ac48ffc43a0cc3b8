/*
 * Mutable bean with a default constructor; category and field stay 0 and fromValue stays null
 * until their setters run.
 */
package com.dorviza.webcenter.src.filter;

import java.io.Serializable;

/**
 * One condition of the filter a list load takes: the field of the category it applies to and the
 * value the field must match.
 */
public class Criteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private int category;
    private int field;
    private String fromValue;

    public int getCategory() {
        return category;
    }

    /**
     * The setters take any values; nothing checks that field belongs to category.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public int getField() {
        return field;
    }

    public void setField(int field) {
        this.field = field;
    }

    public String getFromValue() {
        return fromValue;
    }

    public void setFromValue(String fromValue) {
        this.fromValue = fromValue;
    }
}
