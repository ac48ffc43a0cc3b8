/*
 * Declares the remote calls that start, stop and watch a data cleanup run, and that tell whether
 * an identity may use them; most take the caller's identity first.
 */
package com.dorviza.webcenter.beans;

import com.dorviza.webcenter.shared.util.Pair;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.Date;
import java.util.List;

/**
 * Remote view of the data cleanup run.
 */
public interface Cleanup {

    void startCleanup(String identity, int age);

    void stopCleanup(String identity);

    boolean isCleaningUp();

    boolean isStopped();

    /**
     * Each result pairs a time with a text.
     */
    List<Pair<Date, String>> currentResult();

    boolean isCleanupAllowed(String identity);

    void resetCleanupPassword(String identity, int port) throws WebCenterRemoteException;

    boolean isCleanupStartAllowed(String identity);

    boolean isCleanupStopAllowed(String identity);
}
