/*
 * Collects, for one attribute, the text values and document references added to it, and renders
 * the values as one string. Values and references are kept in two separate lists, filled by
 * addValue and addDocReference, and nothing here keeps the two in step. Every string form goes
 * through getValueAsString(boolean, String), which drops nulls and, on request, blank values.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An attribute with the values that one project or document version holds for it, in their order.
 * A document reference attribute's values are the ids of the referenced versions, each also given
 * as a reference.
 */
public class AttributeValueView extends BaseAttrValue {

    private static final long serialVersionUID = 1L;

    private Attribute attribute;
    private final List<String> values = new ArrayList<>();
    private final List<DocumentReferenceAttributeView> docReferences = new ArrayList<>();

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    @Override
    public String getAttributeID() {
        // Reads through the attribute, so setAttribute must be called first; without it this
        // method throws, as does isDocRefValueType.
        return attribute.getObjectID();
    }

    /** @return the view itself, which holds the values */
    public AttributeValueView getValue() {
        return this;
    }

    /** @return the values in their order, joined by " | " */
    public String getValueAsString() {
        return getValueAsString(false);
    }

    /** @return the values in their order, joined by " | " */
    @Override
    public String getValueAsString(boolean ignoreBlank) {
        return getValueAsString(ignoreBlank, " | ");
    }

    /** @return the ids of the referenced versions, in their order, joined by "," */
    public String getDocVersionIDs() {
        // The ids follow the order in which the references were added and are joined with no
        // spaces, for example "v1,v2".
        return docReferences.stream().map(DocumentReferenceAttributeView::getDocVersionID).collect(Collectors.joining(","));
    }

    public boolean isDocRefValueType() {
        return attribute.isDocReferenceType();
    }

    /** @return the values in their order */
    public List<String> getValues() {
        // Returns the live list, so changes made through it change what the string forms and
        // isEmptyValue see.
        return values;
    }

    public void addValue(String value) {
        values.add(value);
    }

    /**
     * @param ignoreBlank whether a value of blanks only counts as no value
     * @return true when there is no value
     */
    public boolean isEmptyValue(boolean ignoreBlank) {
        // An empty list counts as empty. For example, [null, "  "] is empty when ignoreBlank is
        // true but not when it is false.
        return values.stream().allMatch(value -> value == null || (ignoreBlank && value.trim().isEmpty()));
    }

    /**
     * @param ignoreBlank whether values of blanks only are left out
     * @return the values in their order, joined by the separator
     */
    public String getValueAsString(boolean ignoreBlank, String separator) {
        // For example, ["a", null, " ", "b"] gives "a |   | b" with ignoreBlank false and "a | b"
        // with ignoreBlank true.
        return values.stream().filter(value -> value != null && !(ignoreBlank && value.trim().isEmpty()))
                .collect(Collectors.joining(separator));
    }

    public void addDocReference(DocumentReferenceAttributeView reference) {
        docReferences.add(reference);
    }

    /** @return the referenced versions, in the order they were stored (the list may be sorted) */
    public List<DocumentReferenceAttributeView> getDocReferences() {
        return docReferences;
    }
}
