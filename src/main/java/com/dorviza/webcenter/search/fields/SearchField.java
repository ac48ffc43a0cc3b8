/*
 * Immutable description of one field: its id, its section, whether it can have instances, and an
 * optional facet configuration.
 */
package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

/**
 * A field that a search can show, filter or facet by; its id is the index field's name.
 */
public class SearchField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldId;
    private final SearchFieldSectionEnum section;
    private final SearchFieldInstancingType instancingType;
    /**
     * Null means the field has no facet, and hasFacetInfo tests just that.
     */
    private final SearchFieldFacetConfig facetInfo;

    /**
     * SearchFields builds instance fields through this constructor, copying section, instancing
     * type and facet config from the base field.
     */
    public SearchField(String fieldId, SearchFieldSectionEnum section, SearchFieldInstancingType instancingType, SearchFieldFacetConfig facetInfo) {
        this.fieldId = fieldId;
        this.section = section;
        this.instancingType = instancingType;
        this.facetInfo = facetInfo;
    }

    public String getFieldId() {
        return fieldId;
    }

    public SearchFieldSectionEnum getSection() {
        return section;
    }

    public SearchFieldInstancingType getInstancingType() {
        return instancingType;
    }

    public boolean hasFacetInfo() {
        return facetInfo != null;
    }

    public SearchFieldFacetConfig getFacetInfo() {
        return facetInfo;
    }
}
