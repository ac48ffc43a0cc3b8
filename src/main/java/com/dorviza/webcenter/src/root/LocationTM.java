/*
 * Declares the location operations that remote callers use: saving, finding by id or by name and
 * company, soft deletion, a view, the users at a location, change listings and merging. All but
 * the local variants take the caller's identity first and report failures as
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;

/**
 * Remote view of the location bean.
 */
public interface LocationTM {

    void ejbCreate();

    Location save(String userIdentity, Location location) throws WebCenterRemoteException;

    Location findById(String userIdentity, String locationId) throws WebCenterRemoteException;

    /**
     * The only lookup that takes no user identity.
     */
    Location findByIdLocal(String locationId) throws WebCenterRemoteException;

    Location findByNameAndCompany(String userIdentity, String name, String companyId) throws WebCenterRemoteException;

    void markAsDeleted(String userIdentity, String locationId) throws WebCenterRemoteException;

    LocationView loadLocationView(String userIdentity, String locationId) throws WebCenterRemoteException;

    Vector<User> getAssociatedUsersList(String userIdentity, String locationId, Vector<Criteria> filterList, boolean activeOnly)
            throws WebCenterRemoteException;

    /**
     * Takes an AppContext and fills the caller's list, with the same arguments as
     * LocationDB.getAssociatedUsersList.
     */
    boolean getAssociatedUsersListLocal(AppContext ctx, String locationID, List<User> userList, Vector<Criteria> filterList,
            boolean activeOnly, boolean shouldOrder) throws WebCenterRemoteException;

    Vector<Location> getLocationListModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException;

    /**
     * Merges any number of source locations into one target.
     */
    void mergeLocations(String userIdentity, String targetLocationID, List<String> sourceLocationIDs) throws WebCenterRemoteException;
}
