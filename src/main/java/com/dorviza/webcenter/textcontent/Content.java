/*
 * Abstract serializable base that gives every content kind the id of the version it belongs to.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * The content of a document version, as the content manager reads it from the version's file.
 */
public abstract class Content implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Can be changed after construction through setDocVersionId.
     */
    private String docVersionId;

    protected Content(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    public String getDocVersionId() {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }
}
