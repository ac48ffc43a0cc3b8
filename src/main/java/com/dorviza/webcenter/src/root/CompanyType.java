/*
 * Serializable company type with an id, a name and a loaded flag that CompanyTypeDB sets once the
 * row is read.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A type of company, such as printer or agency.
 */
public class CompanyType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private boolean loaded;

    public String getObjectID() {
        return objectID;
    }

    /**
     * Package-private, so that CompanyTypeDB can set the id on insert and on load.
     */
    void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return true once the object is stored, so that a save updates it
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Only ever turns loaded on; nothing here turns it off.
     */
    public void successfulUpdate() {
        loaded = true;
    }
}
