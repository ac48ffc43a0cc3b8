/*
 * One rule: a condition and the formatting applied when the condition is met.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;

import java.io.Serializable;

/**
 * A formatting given to the results that meet a condition.
 */
public class SearchConditionalFormattingRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * May be null, and SearchModelUtilsShared then takes no field from it.
     */
    private final Condition condition;
    /**
     * Either a plain row style or a CellFormatting that names the fields to style.
     */
    private final Formatting formatting;

    public SearchConditionalFormattingRule(Condition condition, Formatting formatting) {
        this.condition = condition;
        this.formatting = formatting;
    }

    public Condition getCondition() {
        return condition;
    }

    public Formatting getFormatting() {
        return formatting;
    }
}
