package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Asks the content manager for the content of a document version.
 */
public class ContentRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String docVersionID;

    public ContentRequest(String docVersionID) {
        this.docVersionID = docVersionID;
    }

    public String getDocVersionID() {
        return docVersionID;
    }
}
