/*
 * Tree of string values with named child lists, used as a result row and its nested items.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Named values, in the order they were first set, and named lists of further ValueData.
 */
public class ValueData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion-ordered, so a key keeps the place of its first set.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    /**
     * Each list is created on its first addNewItemToList.
     */
    private final Map<String, List<ValueData>> subLists = new LinkedHashMap<>();

    public void setValue(String key, String value) {
        // Setting a key again replaces its value but keeps its first position.
        values.put(key, value);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    /**
     * A live view: later sets show in it, and removing a key through it removes the value.
     */
    public Set<String> getValueKeys() {
        return values.keySet();
    }

    /** @return a new item, added at the end of the list of the name */
    public ValueData addNewItemToList(String list) {
        ValueData item = new ValueData();
        // The list is created on first use, so getSubList returns null only for names never added
        // to.
        subLists.computeIfAbsent(list, k -> new ArrayList<>()).add(item);
        return item;
    }

    public Set<String> getSubListKeys() {
        return subLists.keySet();
    }

    /** @return the list of the name, or null when there is none */
    public List<ValueData> getSubList(String list) {
        return subLists.get(list);
    }
}
