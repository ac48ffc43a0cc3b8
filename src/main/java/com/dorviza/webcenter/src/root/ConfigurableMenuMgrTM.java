/*
 * Declares remote menu lookups for a user identity: loading the menus that pass the given filter
 * criteria, or a single menu by name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * Remote view of the configurable menu list bean.
 */
public interface ConfigurableMenuMgrTM {

    Vector<Menu> loadList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException;

    Menu loadMenuByName(String userIdentity, String name) throws WebCenterRemoteException;
}
