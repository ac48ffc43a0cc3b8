package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A user.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String userName;
    private String displayName;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the display name followed by the user name in brackets, such as "Ann Smith (asmith)"
     */
    public String getDisplayNameAndUserId() {
        return displayName + " (" + userName + ")";
    }
}
