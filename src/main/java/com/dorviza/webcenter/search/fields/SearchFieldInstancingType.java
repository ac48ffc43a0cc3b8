/*
 * Marks whether a field is expected to have numbered instances.
 */
package com.dorviza.webcenter.search.fields;

/**
 * Whether a field stands once, or as several instances of one information, each with its own
 * configuration (instance ids: the field id, '#' and the instance number).
 */
public enum SearchFieldInstancingType {
    SINGLE_INFORMATION_SINGLE_CONFIGURATION,
    /**
     * SearchFields resolves "id#n" instance ids for any base field, whichever of these constants
     * it carries.
     */
    SINGLE_INFORMATION_MULTI_CONFIGURATION
}
