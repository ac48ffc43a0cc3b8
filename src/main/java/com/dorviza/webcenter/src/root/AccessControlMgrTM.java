/*
 * Declares the session and licence operations that callers use: ending and forcing logouts, asking
 * who is logged in, looking up the session object of an encrypted id, validating administrators,
 * reading licence facts and ending a project's creation. Most calls carry the caller's encrypted
 * session id, and every method but resetUserTables may fail with a WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.license.LicenseMgr;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * The sessions and licences, as clients see them.
 */
public interface AccessControlMgrTM {

    void resetUserTables();

    /**
     * The encryptedId parameters carry the session identity that an AccessControlObject keeps as
     * its encrypted value.
     */
    void logout(String encryptedId, LoginMethod.LogoutBy logoutBy) throws WebCenterRemoteException;

    Vector<String> getLoggedInUserList(String encryptedId) throws WebCenterRemoteException;

    boolean isLoggedIn(String encryptedId, String userID) throws WebCenterRemoteException;

    void ForceUserLogout(String encryptedId, String userID) throws WebCenterRemoteException;

    LicenseMgr getLicenseMgr(boolean fullInfo) throws WebCenterRemoteException;

    boolean hasAdvancedSSO() throws WebCenterRemoteException;

    boolean hasCountedLicenses() throws WebCenterRemoteException;

    boolean userWithGAPossible() throws WebCenterRemoteException;

    String getLicenseXML(boolean forSDK) throws WebCenterRemoteException;

    AccessControlObject nullSafeAuthenticateWithException(String encryptedId) throws WebCenterRemoteException;

    void validateAdministrator(String userIdentity) throws WebCenterRemoteException;

    int potentialNumberOfUsers() throws WebCenterRemoteException;

    void projectCreationEnded(String userIdentity, String projectID) throws WebCenterRemoteException;
}
