/*
 * Declares the remote calls of the 3D view bean; each takes the caller's identity first, returns
 * its result as a string, and reports failure as WebCenterRemoteException.
 */
package com.dorviza.wcr.view3d;

import com.eskographics.wc.ejb.WebCenterRemoteException;

/**
 * Remote view of the 3D view bean: the scenes of sheets and the finishing profiles.
 */
public interface View3DTM {

    String generateSheetJson(String userIdentity, double width, double height, double angle) throws WebCenterRemoteException;

    String getFinishingProfiles(String userIdentity, String extraProjectId) throws WebCenterRemoteException;
}
