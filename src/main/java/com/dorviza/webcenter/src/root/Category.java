/*
 * Holds a category's id and deleted flag as found by CategoryDB. Every field stays at its default
 * until loaded is called.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * An attribute category: the attributes a project or a document version has values for.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private boolean deleted;
    private boolean loaded;

    public String getObjectID() {
        return objectID;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * isLoaded turns true only through this call, which CategoryDB makes when its query finds a
     * row.
     */
    void loaded(String objectID, boolean deleted) {
        this.objectID = objectID;
        this.deleted = deleted;
        this.loaded = true;
    }
}
