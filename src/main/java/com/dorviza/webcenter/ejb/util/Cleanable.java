package com.dorviza.webcenter.ejb.util;

import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A bean whose deleted objects the cleanup removes once they are old enough.
 */
public interface Cleanable {

    /**
     * Removes what was deleted more than the age ago; stops early once running turns false.
     */
    void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException;

    /** @return the name that the cleanup's log gives this bean */
    String getLoggingName();
}
