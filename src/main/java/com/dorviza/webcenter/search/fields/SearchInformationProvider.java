/*
 * Pairs a search kind with its fields and wraps the list into a SearchFields at construction.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;

import java.io.Serializable;
import java.util.List;

/**
 * What a kind of search knows: its type and its fields.
 */
public class SearchInformationProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    private final SearchInformationTypeEnum informationType;
    private final SearchFields fields;

    public SearchInformationProvider(SearchInformationTypeEnum informationType, List<SearchField> fields) {
        this.informationType = informationType;
        // SearchFields has a package-private constructor, so code outside this package gets one
        // through this class.
        this.fields = new SearchFields(fields);
    }

    public SearchInformationTypeEnum getInformationType() {
        return informationType;
    }

    public SearchFields getFields() {
        return fields;
    }
}
