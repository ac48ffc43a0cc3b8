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

    void load(String objectID, String name) {
        this.objectID = objectID;
        this.name = name;
    }
}
