/*
 * Keeps one URID per thread so that code deep inside a request can read it without passing it
 * along; the request's entry point sets it on start and clears it on end.
 */
package com.dorviza.wcr.urid;

/**
 * The URID of the request that the current thread serves.
 */
public final class UridUtil {

    /**
     * Each thread sees only its own value, and a pooled thread keeps its value until it is
     * cleared.
     */
    private static final ThreadLocal<URID> current = new ThreadLocal<>();

    private UridUtil() {
    }

    /**
     * @return the thread's URID, or null when it serves no request
     */
    public static URID getUrid() {
        return current.get();
    }

    /**
     * Sets the thread's URID when a request starts; null clears it when the request ends.
     */
    public static void setUrid(URID urid) {
        if (urid == null) {
            // remove drops the thread's entry instead of storing null, so a reused pooled thread
            // starts without the previous request's URID.
            current.remove();
        } else {
            current.set(urid);
        }
    }
}
