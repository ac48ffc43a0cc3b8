/*
 * Serializable menu entity holding an id, a name and the menu XML bytes, plus a loaded flag that
 * MenuDB.fill sets so that a later save updates the row instead of inserting one.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A configurable menu: a named, stored piece of menu XML.
 */
public class Menu implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private byte[] menuXML;
    private boolean loaded;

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

    /** The menu's XML, UTF-8 encoded. */
    public byte[] getMenuXML() {
        return menuXML;
    }

    public void setMenuXML(byte[] menuXML) {
        // Keeps the array as given, without copying, so later changes to it show in the menu.
        this.menuXML = menuXML;
    }

    /**
     * @return true once the menu is stored, so that a save updates it
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void successfulUpdate() {
        // One-way; nothing sets loaded back to false.
        loaded = true;
    }
}
