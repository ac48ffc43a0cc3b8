/*
 * Collects, for one new document version, named properties and attribute values keyed by attribute
 * id, in two insertion-ordered maps. Putting a key again replaces its value but keeps its first
 * position.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.root.DocVerAttrValue;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attribute values, by attribute id, and the properties (such as "categoryId") that a new
 * document version is given.
 */
public class AttrValuesContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, DocVerAttrValue> attrValues = new LinkedHashMap<>();

    public void putProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setAttrValue(String attributeID, DocVerAttrValue value) {
        attrValues.put(attributeID, value);
    }

    public Map<String, DocVerAttrValue> getAttrValues() {
        // Returns the live map, not a copy, so a caller's changes show in this container.
        return attrValues;
    }
}
