/*
 * Holds one logged-in user's session: who the user is, the user's roles, the sign-on instance, the
 * delegate acting for the user if any, and the projects the user is still creating. The identity
 * fields are fixed by the constructor, while the manager and project-creator flags and the
 * encrypted id are set by code in the same package.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A logged-in user's session.
 */
public class AccessControlObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fields that the constructor does not set start as false or null until package code sets
     * them; projectCreator and encryptedValue have no setter and are written directly.
     */
    private final String userId;
    private final boolean admin;
    private boolean mgr;
    boolean projectCreator;
    private final String userName;
    private final String ssoiid;
    private final String originalSSOI;
    private final String delegateID;
    private final String delegateUsername;
    private boolean usernameConfirmed;
    /** The session's encrypted id, the identity that the user's calls carry. */
    String encryptedValue;
    /** The projects, and their folders, that the user is still creating. */
    private final Set<String> underConstruction = new HashSet<>();

    /**
     * @param ssoiid the sign-on instance of the session; for a delegated session the delegation's
     * @param originalSSOI for a delegated session, the instance the delegate signed in on
     * @param delegateID for a delegated session, the user who acts in the user's name
     */
    public AccessControlObject(String userId, boolean admin, String userName, String ssoiid, String originalSSOI,
            String delegateID, String delegateUsername) {
        this.userId = userId;
        this.admin = admin;
        this.userName = userName;
        this.ssoiid = ssoiid;
        this.originalSSOI = originalSSOI;
        this.delegateID = delegateID;
        this.delegateUsername = delegateUsername;
    }

    public String getEncryptedValue() {
        return encryptedValue;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAdmin() {
        return admin;
    }

    /** @return whether the user is a manager */
    public boolean isMgr() {
        return mgr;
    }

    void setMgr(boolean mgr) {
        this.mgr = mgr;
    }

    /** @return whether the user may create projects */
    public boolean isProjectCreator() {
        return projectCreator;
    }

    public String getUserName() {
        return userName;
    }

    public String getSsoiid() {
        return ssoiid;
    }

    public String getOriginalSSOI() {
        return originalSSOI;
    }

    public String getDelegateID() {
        return delegateID;
    }

    public String getDelegateUsername() {
        return delegateUsername;
    }

    /** Marks that the user has given the user name again along with the password. */
    public void userAlreadyConfirmedUsername() {
        usernameConfirmed = true;
    }

    /** Ends the creation of the project: it and its folders are no longer under construction. */
    public void removeProjectUnderConstruction(String projectID, Vector<Folder> folders) {
        // Project ids and folder ids share one set, so hasProjectUnderContruction answers for
        // either kind of id, and removing an id that is not present changes nothing. For example,
        // ending project P1 with folders F1 and F2 removes up to three entries. A null folders
        // vector throws a NullPointerException after the project id has already been removed.
        underConstruction.remove(projectID);
        for (Folder folder : folders) {
            underConstruction.remove(folder.getObjectID());
        }
    }

    public boolean hasProjectUnderContruction(String projectId) {
        return underConstruction.contains(projectId);
    }
}
