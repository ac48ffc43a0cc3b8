/*
 * Immutable holder of one visibility link's location id, created only by classes of this package,
 * such as MgrCompanyVisDB.
 */
package com.dorviza.webcenter.src.root;

/**
 * A link that makes a company, or one of its locations, visible to a user.
 */
public class MgrCompanyVis {

    private final String locationID;

    MgrCompanyVis(String locationID) {
        this.locationID = locationID;
    }

    /** @return the linked location, or null when the link is to the whole company */
    public String getLocationID() {
        return locationID;
    }
}
