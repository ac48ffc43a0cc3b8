/*
 * Once set on a result, it receives every error there, and those errors then neither bubble nor
 * are stored.
 */
package com.dorviza.webcenter.src.util.bulkloading.interfaces;

/**
 * Handles the failure of a fetch or of a consumer of its result.
 */
@FunctionalInterface
public interface FetchErrorHandler {
    void handleError(Exception ex);
}
