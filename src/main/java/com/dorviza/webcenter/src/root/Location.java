/*
 * Location entity that adds a company id and a loaded flag to BaseObject; LocationDB sets the flag
 * when it reads a row.
 */
package com.dorviza.webcenter.src.root;

/**
 * A location of a company, such as a plant or an office.
 */
public class Location extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String companyID;
    private boolean loaded;

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    /**
     * @return true once the location is stored, so that a save updates it
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * One-way: nothing sets loaded back to false, so a reused instance stays marked as stored.
     */
    public void successfulUpdate() {
        loaded = true;
    }
}
