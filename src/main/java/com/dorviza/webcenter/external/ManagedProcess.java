package com.dorviza.webcenter.external;

/**
 * A process that can be asked to stop on its own.
 */
public interface ManagedProcess {

    /** @return true when the process was told to stop */
    boolean exit();
}
