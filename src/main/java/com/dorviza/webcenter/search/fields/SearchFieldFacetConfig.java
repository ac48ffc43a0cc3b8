/*
 * Pairs two independent settings for a facet: how its values are written in the index and what
 * kind of data they are. A reader can then parse a stored string before interpreting it.
 */
package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

/**
 * How a field's facet values are written in the index and what they stand for.
 */
public class SearchFieldFacetConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The form of the indexed facet values. */
    public enum FacetValueFormat {
        /** the value as it is shown */
        PLAIN,
        /** a user id */
        USER,
        /** "user_" or "group_" and the id */
        USER_OR_GROUP,
        /** "company id,location id", the location "noloc" when there is none */
        COMPANY_OR_LOCATION,
        /** sub-facet "local": "p" and the project id, or a letter, the folder id, "p" and the project id */
        FOLDERORROOT,
        /** an element type code without "_" */
        TEXTCONTENTELEMENTTYPE,
        PROJECT_STATUS,
        TASK_STATUS,
        TASK_TYPE
    }

    /** What the values are. */
    public enum FacetDataType {
        TEXT,
        /** "reason @ note" */
        REASONSFORREJECTION,
        /**
         * A separate constant from FacetValueFormat.FOLDERORROOT despite sharing its name, and
         * each is set on its own.
         */
        FOLDERORROOT
    }

    /**
     * The constructor accepts null for either setting; nothing here checks.
     */
    private final FacetValueFormat facetValueType;
    private final FacetDataType dataType;

    public SearchFieldFacetConfig(FacetValueFormat facetValueType, FacetDataType dataType) {
        this.facetValueType = facetValueType;
        this.dataType = dataType;
    }

    /**
     * Tells how to parse a stored value, such as "company,noloc" under COMPANY_OR_LOCATION.
     */
    public FacetValueFormat getFacetValueType() {
        return facetValueType;
    }

    /**
     * Tells how to interpret the value once it is parsed.
     */
    public FacetDataType getDataType() {
        return dataType;
    }
}
