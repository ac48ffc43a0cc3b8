/*
 * Serializable value with four string parts of a source reference, all final. It only stores them
 * and returns them.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import java.io.Serializable;

/**
 * A reference from an artwork's element to its source: a file (reference URI), a library entry
 * (source name and identifier) or a document version (version identifier).
 */
public class SourceReferenceType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here requires any of the four parts to be set; each may be null.
     */
    private final String referenceURI;
    private final String sourceName;
    private final String referenceIdentifier;
    private final String versionIdentifier;

    public SourceReferenceType(String referenceURI, String sourceName, String referenceIdentifier, String versionIdentifier) {
        this.referenceURI = referenceURI;
        this.sourceName = sourceName;
        this.referenceIdentifier = referenceIdentifier;
        this.versionIdentifier = versionIdentifier;
    }

    public String getReferenceURI() {
        return referenceURI;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getReferenceIdentifier() {
        return referenceIdentifier;
    }

    public String getVersionIdentifier() {
        return versionIdentifier;
    }
}
