package com.dorviza.webcenter.ejb.util;

import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A bean whose deleted data the cleanup run removes.
 */
public interface Cleanable {

    /**
     * Removes what was deleted more than ageHours ago; stops early once running is false.
     */
    void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException;

    /** The name the cleanup run reports this bean's part under. */
    String getLoggingName();
}
