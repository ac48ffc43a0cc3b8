/*
 * Holds a constant read once from the running JVM when the class loads; the class has no
 * instances.
 */
package com.dorviza.webcenter.shared.util;

/**
 * Figures of the Java runtime that the server sizes itself by.
 */
public final class JavaRuntimeTools {

    /** The threads of a worker pool: one per processor. */
    public static final int POOL_THREAD_COUNT = Runtime.getRuntime().availableProcessors();

    private JavaRuntimeTools() {
    }
}
