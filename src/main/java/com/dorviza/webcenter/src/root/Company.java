package com.dorviza.webcenter.src.root;

import java.util.Vector;

/**
 * A company, with its locations.
 */
public class Company extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private final Vector<Location> locationList = new Vector<>();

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

    public Vector<Location> getLocationList() {
        return locationList;
    }
}
