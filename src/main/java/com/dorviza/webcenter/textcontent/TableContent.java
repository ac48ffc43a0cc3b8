/*
 * Extends TextContent with table data: elements keyed by id, each holding texts keyed by language,
 * plus placement values. Instead of a stored language map it builds one from the elements when
 * asked, so the inherited hashing covers every element's text.
 */
package com.dorviza.webcenter.textcontent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A dynamic table: its element type, where it stands in an artwork (instance, locations, expected
 * occurrences) and its elements, each with its text per language. A table-content version's file
 * holds one.
 */
public class TableContent extends TextContent {

    private static final long serialVersionUID = 1L;

    private final String elementType;
    private Integer instanceId;
    private String locationListAsJSON;
    private int expectedNumberOfOccurrences;
    /**
     * Both elements and languages keep their insertion order, which the XML form writes out as is.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, String>> elements = new LinkedHashMap<>();

    public TableContent(String docVersionId, String elementType) {
        // Passes null as the stored language map, because getTextByLanguage below builds the map
        // instead.
        super(docVersionId, null);
        this.elementType = elementType;
    }

    public String getElementType() {
        return elementType;
    }

    public Integer getInstanceId() {
        return instanceId;
    }

    public String getLocationListAsJSON() {
        return locationListAsJSON;
    }

    public int getExpectedNumberOfOccurrences() {
        return expectedNumberOfOccurrences;
    }

    /** Sets where the table stands in its artwork. */
    public void setPlacement(Integer instanceId, String locationListAsJSON, int expectedNumberOfOccurrences) {
        this.instanceId = instanceId;
        this.locationListAsJSON = locationListAsJSON;
        this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
    }

    /** @return the elements by id, each its text by language, in their order */
    public Map<String, LinkedHashMap<String, String>> getElements() {
        // Returns the live map, so a caller's edits change this content.
        return elements;
    }

    public void putText(String elementId, String language, String text) {
        // Creates the element with its first text. A later text for the same language replaces the
        // old one, and the element keeps its first position.
        elements.computeIfAbsent(elementId, id -> new LinkedHashMap<>()).put(language, text);
    }

    /** @return the texts of each language joined, one a line, in the elements' order */
    @Override
    protected TreeMap<String, String> getTextByLanguage() {
        TreeMap<String, String> textByLanguage = new TreeMap<>();
        // Example: e1 {en:"A", fr:"B"} and e2 {en:"C"} give {en:"A\nC", fr:"B"}. Languages come
        // out in TreeMap key order.
        elements.values().forEach(texts -> texts.forEach((language, text) -> textByLanguage.merge(language, text, (a, b) -> a + "\n" + b)));
        return textByLanguage;
    }
}
