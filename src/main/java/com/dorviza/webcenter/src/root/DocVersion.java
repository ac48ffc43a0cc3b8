package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A version of a document.
 */
public class DocVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String documentID;
    private String docTypeID;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getDocumentID() {
        return documentID;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    public String getDocTypeID() {
        return docTypeID;
    }

    public void setDocTypeID(String docTypeID) {
        this.docTypeID = docTypeID;
    }
}
