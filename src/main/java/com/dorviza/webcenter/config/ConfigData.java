/*
 * Collects settings in a map that keeps the order keys were first set, which is the order
 * ConfigMgrUtil writes them in; setting a key again replaces its value in place.
 */
package com.dorviza.webcenter.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of system settings, a value for each key.
 */
public class ConfigData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> settings = new LinkedHashMap<>();

    public void setSetting(String key, String value) {
        settings.put(key, value);
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
