/*
 * A BaseObject with a final location list that starts empty and is filled in place, as
 * CompanyMgrDB does.
 */
package com.dorviza.webcenter.src.root;

import java.util.Vector;

/**
 * A company, with its locations.
 */
public class Company extends BaseObject {

    private static final long serialVersionUID = 1L;

    private final Vector<Location> locationList = new Vector<>();

    public Vector<Location> getLocationList() {
        return locationList;
    }
}
