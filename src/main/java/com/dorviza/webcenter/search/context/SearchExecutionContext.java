/*
 * Serializable map from context kind to value, describing the place a search is run from.
 */
package com.dorviza.webcenter.search.context;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * Where a search runs, such as the project whose page it is run from.
 */
public class SearchExecutionContext implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ContextType {
        projectID
    }

    /**
     * An EnumMap, so the keys can only be ContextType constants.
     */
    private final Map<ContextType, String> info = new EnumMap<>(ContextType.class);

    public SearchExecutionContext(Map<ContextType, String> info) {
        // Copies the map, so the caller's later changes do not show; a null map throws
        // NullPointerException.
        this.info.putAll(info);
    }

    /** @return the value of the context, or null when the search runs outside one */
    public String getContextInfo(ContextType type) {
        return info.get(type);
    }
}
