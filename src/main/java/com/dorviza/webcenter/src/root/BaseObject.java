/*
 * Serializable base that gives system objects a mutable id and name, plus a lookup of an object by
 * its id in a collection.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Collection;

/**
 * An object of the system, known by its id.
 */
public abstract class BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String objectID;
    protected String name;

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

    /** @return the object of the id in the collection, or null (also for a null collection or id) */
    public static BaseObject getObjectByID(Collection<? extends BaseObject> objects, String id) {
        // Linear scan that returns the first match, so with duplicate ids the earlier object wins.
        // Objects whose id is null never match.
        if (objects != null && id != null) {
            for (BaseObject object : objects) {
                if (id.equals(object.getObjectID())) {
                    return object;
                }
            }
        }
        return null;
    }
}
