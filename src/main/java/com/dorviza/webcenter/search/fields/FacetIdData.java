/*
 * Splits a facet id once, at construction, into the field id and a sub-facet suffix.
 */
package com.dorviza.webcenter.search.fields;

/**
 * A facet id taken apart: the field's id and the sub-facet after ':' ("" when there is none).
 */
public class FacetIdData {

    private final String actualFieldId;
    private final String optSubFacetSuffix;

    /**
     * Package-private, so it is built within this package, as by SearchFields.splitFacetIdString.
     */
    FacetIdData(String facetId) {
        // Only the first colon counts: "f:local:x" gives "f" and "local:x", and "f:" gives "f" and
        // "".
        int colon = facetId.indexOf(':');
        actualFieldId = colon < 0 ? facetId : facetId.substring(0, colon);
        optSubFacetSuffix = colon < 0 ? "" : facetId.substring(colon + 1);
    }

    public String getActualFieldId() {
        return actualFieldId;
    }

    public String getOptSubFacetSuffix() {
        return optSubFacetSuffix;
    }
}
