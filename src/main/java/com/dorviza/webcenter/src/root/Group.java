package com.dorviza.webcenter.src.root;

/**
 * A group of users, or a role, and who can see it.
 */
public class Group extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private boolean role;
    private int visType;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    /** @return true when the group was read from its row */
    public boolean isLoaded() {
        return objectID != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
