/*
 * Gathers every field id that a conditional formatting configuration refers to, taken from its
 * conditions and from the cells it styles.
 */
package com.dorviza.webcenter.search.model.utils;

import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

public class SearchModelUtilsShared {

    /** @return the fields the rules test and the fields they style, each once */
    public static Collection<String> collectAllFieldIdsInConditionalFormatting(SearchConditionalFormattingConfiguration config) {
        // A LinkedHashSet drops repeats and keeps first-seen order.
        Collection<String> fieldIds = new LinkedHashSet<>();
        // Row rules come before cell rules. A row rule on "status", then a cell rule on "status"
        // styling "due" and "status", gives ["status", "due"].
        Stream.of(config.getRowRules(), config.getCellRules()).flatMap(r -> r.getRules().stream()).forEach(rule -> {
            if (rule.getCondition() != null) {
                fieldIds.add(rule.getCondition().getFieldId());
            }
            if (rule.getFormatting() instanceof CellFormatting) {
                fieldIds.addAll(((CellFormatting) rule.getFormatting()).getFieldIds());
            }
        });
        return fieldIds;
    }
}
