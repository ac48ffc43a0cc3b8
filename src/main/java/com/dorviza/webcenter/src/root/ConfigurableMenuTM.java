/*
 * Declares remote operations on one configurable menu for a user identity: save, find by id and
 * mark deleted. It also declares export by id and import from XML text, both of which return a
 * MenuMigrationResult.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.menu.MenuMigrationResult;
import com.eskographics.wc.ejb.WebCenterRemoteException;

/**
 * Remote view of the configurable menu bean.
 */
public interface ConfigurableMenuTM {

    Menu save(String userIdentity, Menu object) throws WebCenterRemoteException;

    Menu findById(String userIdentity, String objectId) throws WebCenterRemoteException;

    void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException;

    MenuMigrationResult exportMenuById(String userIdentity, String menuID) throws WebCenterRemoteException;

    MenuMigrationResult importMenu(String userIdentity, String menuXML) throws WebCenterRemoteException;
}
