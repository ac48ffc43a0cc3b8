/*
 * Gives conditions read access to one result row, limited to the fields the search knows.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * The result row a condition is tested against.
 */
public class EvalContext {

    private final ValueData row;
    private final SearchInformationProvider info;

    public EvalContext(ValueData row, SearchInformationProvider info) {
        this.row = row;
        this.info = info;
    }

    /** @return the row's cell of the field; null when the field is not one of the search's */
    String getCellValue(String fieldId) {
        // The field is looked up first, so an id that is neither a field nor an instance of one
        // reads as null even if the row holds it. "due#2" passes and reads the row's "due#2"
        // entry.
        return info.getFields().findFieldInformationByFieldId(fieldId) == null ? null : row.getValue(fieldId);
    }
}
