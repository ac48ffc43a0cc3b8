package com.dorviza.webcenter.src.util.bulkloading.interfaces;

/** Takes the error of a fetch or of what took its value. */
public interface FetchErrorHandler {
    void handleError(Exception ex);
}
