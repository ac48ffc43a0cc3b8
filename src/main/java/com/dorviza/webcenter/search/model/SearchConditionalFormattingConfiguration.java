/*
 * Holds two rule sets, one styling single cells and one styling whole rows.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * The rules that style a result's cells and its whole row.
 */
public class SearchConditionalFormattingConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SearchModelUtilsShared reads both sets without a null check, so both must be present, if
     * need be empty.
     */
    private final SearchConditionalFormattingRules cellRules;
    private final SearchConditionalFormattingRules rowRules;

    public SearchConditionalFormattingConfiguration(SearchConditionalFormattingRules cellRules, SearchConditionalFormattingRules rowRules) {
        this.cellRules = cellRules;
        this.rowRules = rowRules;
    }

    public SearchConditionalFormattingRules getCellRules() {
        return cellRules;
    }

    public SearchConditionalFormattingRules getRowRules() {
        return rowRules;
    }
}
