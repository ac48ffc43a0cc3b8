/*
 * Declares remote operations that save a company type, find one by id and mark one deleted, each
 * for a given user identity.
 */
package com.dorviza.webcenter.src.root;

import com.eskographics.wc.ejb.WebCenterRemoteException;

/**
 * Remote view of the company type bean.
 */
public interface CompanyTypeTM {

    CompanyType save(String userIdentity, CompanyType object) throws WebCenterRemoteException;

    CompanyType findById(String userIdentity, String objectId) throws WebCenterRemoteException;

    void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException;
}
