/*
 * Group or role bean on top of BaseObject, adding the role flag and a visibility type.
 */
package com.dorviza.webcenter.src.root;

/**
 * A group of users, or a role, and who can see it.
 */
public class Group extends BaseObject {

    private static final long serialVersionUID = 1L;

    private boolean role;
    private int visType;

    /** @return true when the group was read from its row */
    public boolean isLoaded() {
        // A new Group has a null id until a loader sets it, so this tells a row that was read from
        // an empty object.
        return objectID != null;
    }

    public boolean isRole() {
        return role;
    }

    public void setRole(boolean role) {
        this.role = role;
    }

    public int getVisType() {
        return visType;
    }

    public void setVisType(int visType) {
        this.visType = visType;
    }

    /** @return the id, as getObjectID */
    public String getId() {
        return objectID;
    }
}
