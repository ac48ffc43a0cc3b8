package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named values, in the order they were first set.
 */
public class ValueData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> values = new LinkedHashMap<>();

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public Set<String> getValueKeys() {
        return values.keySet();
    }
}
