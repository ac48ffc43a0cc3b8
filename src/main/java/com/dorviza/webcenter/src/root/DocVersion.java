package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A version of a document.
 */
public class DocVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }
}
