package com.dorviza.webcenter.src.root;

/**
 * A location of a company, such as a plant or an office.
 */
public class Location extends BaseObject {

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
