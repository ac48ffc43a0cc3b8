/*
 * Ordered list of formatting rules.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * Formatting rules in the order they are tried.
 */
public class SearchConditionalFormattingRules implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<SearchConditionalFormattingRule> rules;

    public SearchConditionalFormattingRules(List<SearchConditionalFormattingRule> rules) {
        // Keeps the caller's list itself, so changes to it show here.
        this.rules = rules;
    }

    public List<SearchConditionalFormattingRule> getRules() {
        return rules;
    }
}
