/*
 * Base formatting: one style string, which CellFormatting extends with field ids.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import java.io.Serializable;

/**
 * A style given to a whole result row.
 */
public class Formatting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Passed on as given; nothing here checks it.
     */
    private final String style;

    public Formatting(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
}
