/*
 * Row style narrowed to the cells of the listed fields.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import java.util.List;

/**
 * A style given to the cells of some fields.
 */
public class CellFormatting extends Formatting {

    private static final long serialVersionUID = 1L;

    /**
     * SearchModelUtilsShared collects these ids along with condition fields.
     */
    private final List<String> fieldIds;

    public CellFormatting(String style, List<String> fieldIds) {
        super(style);
        this.fieldIds = fieldIds;
    }

    public List<String> getFieldIds() {
        return fieldIds;
    }
}
