/*
 * Bundles a dependent parameter's key, type name and default value into one serializable value
 * that the editor reads through getters. Nothing changes after construction.
 */
package com.dorviza.webcenter.wfe.shared;

import java.io.Serializable;

/**
 * A parameter that depends on another one (a radio option's or a Boolean's), for the editor: its
 * key, its type and its default value.
 */
public class WFEngineParameterWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String type;
    /**
     * Typed as Object because the default can be of any parameter type; it is kept as given, so
     * Java serialization of the wrapper fails unless this value is serializable too.
     */
    private final Object defaultValue;

    public WFEngineParameterWrapper(String key, String type, Object defaultValue) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
