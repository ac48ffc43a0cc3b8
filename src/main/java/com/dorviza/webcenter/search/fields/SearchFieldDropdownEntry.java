/*
 * Immutable pair of the value sent to the search and the label shown for it.
 */
package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

/**
 * One choice of a value list: the value searched for and the label shown.
 */
public class SearchFieldDropdownEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;
    private final String label;

    /**
     * DisplayDataListsBean makes one of these from each loaded row: column 1 gives the value and
     * column 2 the label.
     */
    public SearchFieldDropdownEntry(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
