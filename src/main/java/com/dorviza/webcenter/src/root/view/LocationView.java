/*
 * Holds one location's id, name, company id and change time for display; load sets all four at
 * once.
 */
package com.dorviza.webcenter.src.root.view;

import java.io.Serializable;

/**
 * A location as the lists show it: its row, with the time it last changed.
 */
public class LocationView implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private String companyID;
    private long modified;

    public String getObjectID() {
        return objectID;
    }

    public String getName() {
        return name;
    }

    public String getCompanyID() {
        return companyID;
    }

    /** @return when the location last changed, in milliseconds since 1970 */
    public long getModified() {
        return modified;
    }

    /**
     * Until load is called the fields are null and 0; each further call replaces every field.
     */
    public void load(String objectID, String name, String companyID, long modified) {
        this.objectID = objectID;
        this.name = name;
        this.companyID = companyID;
        this.modified = modified;
    }
}
