package com.dorviza.webcenter.license;

import com.dorviza.webcenter.exceptions.NotLicensedException;

import java.util.Map;

/**
 * Stand-in for the licence server, which grants this server its licences. That server cannot be had
 * here, and this stand-in refuses every request: the server holds no licence, so every login and
 * every task-licence check is refused.
 */
public final class LicenseServerClient {

    private LicenseServerClient() {
    }

    /**
     * @return the seats of each licensed feature; never, since the stand-in always refuses
     */
    public static Map<String, Integer> requestLicenses() throws NotLicensedException {
        throw new NotLicensedException("The licence server refused: no licence is granted to this server");
    }
}
