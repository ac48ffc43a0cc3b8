/*
 * Declares three ways to fetch a thumbnail's bytes by id: for a user with a type, for a user
 * alone, or locally without a user.
 */
package com.dorviza.webcenter.filestream;

import com.eskographics.wc.ejb.WebCenterRemoteException;

/**
 * Hands out the bytes of a thumbnail, at most AbstractThumbStreamerBean.MAX_THUMB_SIZE of them.
 */
public interface ThumbStreamer {

    byte[] getData(String userIdentity, String id, String type) throws WebCenterRemoteException;

    byte[] getData(String userIdentity, String id) throws WebCenterRemoteException;

    byte[] getDataLocal(String id) throws WebCenterRemoteException;
}
