/*
 * Daemon status lets the JVM exit while a copy thread is still blocked reading.
 */
package com.dorviza.webcenter.external.io;

/**
 * A daemon thread that copies what a process prints.
 */
public abstract class CopyThread extends Thread {

    protected CopyThread(String name) {
        super(name);
        setDaemon(true);
    }
}
