/*
 * Gives the path of the java launcher inside the running JVM's java.home: for example, /opt/jre
 * gives /opt/jre/bin/java where the separator is /.
 */
package com.dorviza.webcenter.external;

import java.io.File;

/**
 * The Java runtime that an external Java process runs on.
 */
public enum VM {

    /** The 64-bit runtime this server runs on. */
    X64;

    /** @return the path of the runtime's java program */
    String java() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }
}
