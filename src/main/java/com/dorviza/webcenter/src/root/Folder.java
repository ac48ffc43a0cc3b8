package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A folder of a project.
 */
public class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
