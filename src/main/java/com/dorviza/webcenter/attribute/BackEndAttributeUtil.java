/*
 * Finds the attributes whose values differ between two lists, keyed by attribute id and compared
 * by their string forms.
 */
package com.dorviza.webcenter.attribute;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Compares attribute values.
 */
public final class BackEndAttributeUtil {

    private BackEndAttributeUtil() {
    }

    /**
     * @return the attributes whose value differs between the two lists, by attribute id, with
     *         their old and new value; an attribute missing from one list has the value null there
     */
    public static Map<String, Pair<String, String>> getChangedAttributes(List<? extends BaseAttrValue> oldValues,
            List<? extends BaseAttrValue> newValues) {
        Map<String, String> before = byAttribute(oldValues);
        Map<String, String> after = byAttribute(newValues);
        // A TreeMap, so the result is ordered by attribute id.
        Map<String, Pair<String, String>> changed = new TreeMap<>();
        for (String attributeID : before.keySet()) {
            // Covers changed and removed attributes: old A=1, B=2 against new A=1, B=3 gives B →
            // (2, 3); with B missing from the new list, it gives B → (2, null).
            if (!Objects.equals(before.get(attributeID), after.get(attributeID))) {
                changed.put(attributeID, new Pair<>(before.get(attributeID), after.get(attributeID)));
            }
        }
        for (String attributeID : after.keySet()) {
            // Covers added attributes; a new attribute whose value is null is not reported,
            // because null matches the value it is taken to have had before.
            if (!before.containsKey(attributeID) && after.get(attributeID) != null) {
                changed.put(attributeID, new Pair<>(null, after.get(attributeID)));
            }
        }
        return changed;
    }

    private static Map<String, String> byAttribute(List<? extends BaseAttrValue> values) {
        Map<String, String> map = new HashMap<>();
        // A null list counts as empty; when a list holds the same attribute id twice, the later
        // value wins.
        for (BaseAttrValue value : values == null ? Collections.<BaseAttrValue>emptyList() : values) {
            map.put(value.getAttributeID(), value.getValueAsString(false));
        }
        return map;
    }
}
