/*
 * Value object for one dynamic graphic placement. Everything but the linked document version is
 * fixed at construction, while documentVersionID starts null and is set later through its setter.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;

import java.io.Serializable;

/**
 * A dynamic graphic of an artwork: a symbol or an image (its graphic reference), or a CHILI image
 * variable, where it stands (instance, locations, expected occurrences) and the document version
 * it was linked to before (its source reference) or is linked to now.
 */
public class DynamicGraphicElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String instanceId;
    /**
     * Locations are kept as a JSON string and are not parsed here.
     */
    private final String locationListAsJSON;
    /**
     * How many times the graphic should appear, stored as given; no range is checked.
     */
    private final int expectedNumberOfOccurrences;
    private final SourceReferenceType graphicElementReference;
    private final SourceReferenceType sourceReference;
    private final String chiliVariable;
    /**
     * The only mutable field: null until setDocumentVersionID is called, and it can be overwritten
     * later.
     */
    private String documentVersionID;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public DynamicGraphicElement(String instanceId, String locationListAsJSON, int expectedNumberOfOccurrences,
            SourceReferenceType graphicElementReference, SourceReferenceType sourceReference, String chiliVariable) {
        this.instanceId = instanceId;
        this.locationListAsJSON = locationListAsJSON;
        this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
        this.graphicElementReference = graphicElementReference;
        this.sourceReference = sourceReference;
        this.chiliVariable = chiliVariable;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getLocationListAsJSON() {
        return locationListAsJSON;
    }

    public int getExpectedNumberOfOccurrences() {
        return expectedNumberOfOccurrences;
    }

    public SourceReferenceType getGraphicElementReference() {
        return graphicElementReference;
    }

    /** @return the version the graphic was linked to before, or null */
    public SourceReferenceType getSourceReference() {
        return sourceReference;
    }

    public String getChiliVariable() {
        return chiliVariable;
    }

    public String getDocumentVersionID() {
        return documentVersionID;
    }

    public void setDocumentVersionID(String documentVersionID) {
        this.documentVersionID = documentVersionID;
    }
}
