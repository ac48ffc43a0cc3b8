/*
 * Builds the server's version label once, when the class loads.
 */
package com.dorviza.webcenter.util;

/**
 * The version of this server, as the build's manifest names it.
 */
public final class VersionUtils {

    /**
     * When the manifest has no version, String.valueOf gives "null" and the label reads "Server
     * null".
     */
    public static final String webcenterExtendedVersionString = "Server "
            + String.valueOf(VersionUtils.class.getPackage().getImplementationVersion());

    private VersionUtils() {
    }
}
