/*
 * Mutable serializable bean that carries one reference attribute value. It has no logic, only
 * fields with getters and setters.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * One value of a document reference attribute that links an artwork to the document of one of its
 * dynamic elements, with where the element stands in the artwork.
 */
public class DynElemRefAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The document version the reference points to.
     */
    private String docVersionID;
    /**
     * A BigInteger, so it has no fixed upper bound. It is null until set.
     */
    private BigInteger instanceSequence;
    /**
     * The locations as JSON text. This class neither parses nor checks it.
     */
    private String locationListJSON;
    /**
     * Stays 0 until set.
     */
    private int expectedNumberOfOccurrences;
    private String chiliVariableName;

    public String getDocVersionID() {
        return docVersionID;
    }

    public void setDocVersionID(String docVersionID) {
        this.docVersionID = docVersionID;
    }

    public BigInteger getInstanceSequence() {
        return instanceSequence;
    }

    public void setInstanceSequence(BigInteger instanceSequence) {
        this.instanceSequence = instanceSequence;
    }

    public String getLocationListJSON() {
        return locationListJSON;
    }

    public void setLocationListJSON(String locationListJSON) {
        this.locationListJSON = locationListJSON;
    }

    public int getExpectedNumberOfOccurrences() {
        return expectedNumberOfOccurrences;
    }

    public void setExpectedNumberOfOccurrences(int expectedNumberOfOccurrences) {
        this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
    }

    public String getChiliVariableName() {
        return chiliVariableName;
    }

    public void setChiliVariableName(String chiliVariableName) {
        this.chiliVariableName = chiliVariableName;
    }
}
