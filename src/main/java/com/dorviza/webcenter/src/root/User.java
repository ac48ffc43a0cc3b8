/*
 * Holds one user's details as read from the users table. UserDB fills every field at once through
 * load, in the column order of its query. updateFrom then replaces only the details a sign-on
 * instance knows, and UserDB.update writes back the email and full name alone. name and objectID
 * are inherited fields that load sets directly. Both derived strings fall back to the user name
 * alone when fullName is null.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;

/**
 * A user of the system.
 */
public class User extends BaseObject {

    private static final long serialVersionUID = 1L;

    private boolean activeUser;
    private String email;
    private String fullName;
    private String firstName;
    private String lastName;

    public boolean isActiveUser() {
        return activeUser;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Package-private, so UserDB.update can read it while callers outside the package cannot.
     */
    String getFullName() {
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * @return the full name followed by the user name in brackets, such as "Ann Smith (asmith)"; the
     *         user name alone when there is no full name
     */
    public String getDisplayNameAndUserId() {
        return fullName == null ? name : fullName + " (" + name + ")";
    }

    /**
     * Takes over the details that a sign-on instance knows of the user; those it does not know stay.
     */
    public void updateFrom(SSOUserInfo info) {
        // A null from the instance means the detail is unknown, so the stored value is kept rather
        // than cleared; this method never removes an email.
        if (info.getEmail() != null) {
            email = info.getEmail();
        }
        if (info.getFullName() != null) {
            fullName = info.getFullName();
        }
    }

    /**
     * Only UserDB fills a user this way, with arguments in the order of the selected columns.
     */
    void load(String objectID, String name, boolean activeUser, String email, String fullName, String firstName,
            String lastName) {
        this.objectID = objectID;
        this.name = name;
        this.activeUser = activeUser;
        this.email = email;
        this.fullName = fullName;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /** @return the id, as getObjectID */
    public String getId() {
        return objectID;
    }

    /** @return the full name and the user name, the words a search finds the user by */
    public String getFullNameForSearch() {
        // Example: full name "Ann Smith" and user name "asmith" give "Ann Smith asmith", with no
        // brackets, so both words can be matched.
        return fullName == null ? name : fullName + " " + name;
    }
}
