package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A company; events carry it as it is.
 */
public class Company implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }
}
