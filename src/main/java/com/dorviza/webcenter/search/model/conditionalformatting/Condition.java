/*
 * Tests whether a row's cell for one field equals a fixed value.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import java.io.Serializable;

/**
 * Met when a result's cell of the field holds the value.
 */
public class Condition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldId;
    private final String value;

    public Condition(String fieldId, String value) {
        this.fieldId = fieldId;
        this.value = value;
    }

    public String getFieldId() {
        return fieldId;
    }

    public boolean eval(EvalContext context) {
        // The value must not be null. A missing cell or an unknown field yields null, which never
        // equals a value, so the condition is not met.
        return value.equals(context.getCellValue(fieldId));
    }
}
