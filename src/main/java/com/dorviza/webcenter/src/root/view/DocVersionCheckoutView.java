/*
 * Pairs a document with one of its versions for display; both are set once in the constructor and
 * never change, and neither is checked for null.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import java.io.Serializable;

/**
 * A document of a folder list with its current version.
 */
public class DocVersionCheckoutView implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Document doc;
    private final DocVersion docVersion;

    public DocVersionCheckoutView(Document doc, DocVersion docVersion) {
        this.doc = doc;
        this.docVersion = docVersion;
    }

    public Document getDoc() {
        return doc;
    }

    public DocVersion getDocVersion() {
        return docVersion;
    }
}
