/*
 * Wraps java.util.logging lookups by name. A class's logger is named after its full class name, so
 * this program's class loggers sit below WEBCENTER_LOGGER in the logger hierarchy.
 */
package com.dorviza.webcenter.log;

import java.util.logging.Logger;

/**
 * Hands out the loggers: one per class, and the program's own logger for code that names no class.
 */
public final class LogMgr {

    public static final String WEBCENTER_LOGGER = "com.dorviza.webcenter";

    private LogMgr() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return Logger.getLogger(clazz.getName());
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }

    public static Logger getLogger() {
        return Logger.getLogger(WEBCENTER_LOGGER);
    }
}
