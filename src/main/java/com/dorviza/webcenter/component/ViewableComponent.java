/*
 * A serializable holder that maps attribute ids to a component's document references, keeping
 * insertion order.
 */
package com.dorviza.webcenter.component;

import com.dorviza.webcenter.src.root.Attribute;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A component's document references that hold versions, by the id of their attribute, in the
 * order they were added.
 */
public class ViewableComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, ViewableComponentDocumentReference> documentReferences = new LinkedHashMap<>();

    public void addDocRef(Attribute attribute, ViewableComponentDocumentReference docRef) {
        // Keyed by the attribute's object id; adding another reference for the same attribute
        // replaces the old one but keeps its first position.
        documentReferences.put(attribute.getObjectID(), docRef);
    }

    public Map<String, ViewableComponentDocumentReference> getDocumentReferences() {
        // Returns the live map, so changes made by the caller change this component.
        return documentReferences;
    }
}
