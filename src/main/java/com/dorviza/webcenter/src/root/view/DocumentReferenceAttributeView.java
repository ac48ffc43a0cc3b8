/*
 * Carries one reference's data, set once in the constructor and never changed: the referenced
 * version's id, its document's id and name, and its position.
 */
package com.dorviza.webcenter.src.root.view;

import java.io.Serializable;

/**
 * One document version that a document reference attribute value points at, with its document.
 */
public class DocumentReferenceAttributeView implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only stored: this class neither sorts nor compares by it, so callers that need the
     * references in order must sort on it themselves.
     */
    private final int order;
    private final String docVersionID;
    private final String documentID;
    private final String documentName;

    public DocumentReferenceAttributeView(int order, String docVersionID, String documentID, String documentName) {
        this.order = order;
        this.docVersionID = docVersionID;
        this.documentID = documentID;
        this.documentName = documentName;
    }

    public int getOrder() {
        return order;
    }

    public String getDocVersionID() {
        return docVersionID;
    }

    public String getDocumentID() {
        return documentID;
    }

    public String getDocumentName() {
        return documentName;
    }
}
