/*
 * Builds a LicenseMgr from what the licence server answers, on every call. When the server
 * refuses, the manager holds no seats, so every seat count reads 0 and LicenseMgr.checkLogin
 * refuses every login.
 */
package com.dorviza.webcenter.license;

import com.dorviza.webcenter.exceptions.NotLicensedException;
import com.dorviza.webcenter.log.LogMgr;

import java.util.Collections;
import java.util.logging.Logger;

/**
 * Asks the licence server for this server's licences.
 */
public final class LicenseFactory {

    private static final Logger log = LogMgr.getLogger(LicenseFactory.class);

    private LicenseFactory() {
    }

    /**
     * @return the licences the licence server grants; none when it refuses
     */
    public static LicenseMgr createLicenseMgr() {
        try {
            return new LicenseMgr(LicenseServerClient.requestLicenses());
        } catch (NotLicensedException e) {
            log.warning("No licence: " + e.getMessage());
            return new LicenseMgr(Collections.emptyMap());
        }
    }
}
