/*
 * Declares two calls that return, for a user identity, a map from string keys to a string and a
 * string list: one takes a project id, the other also a document version id. Both may throw
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.docreferences;

import com.dorviza.webcenter.shared.util.Pair;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;

/**
 * Remote view of the RefPropFilterTM bean.
 */
public interface RefPropFilterTM {

    Map<String, Pair<String, List<String>>> calcRefPropFiltersWithProj(String userIdentity, String projectID)
            throws WebCenterRemoteException;

    Map<String, Pair<String, List<String>>> calcRefPropFilter(String userIdentity, String projectID, String docVersionID)
            throws WebCenterRemoteException;
}
