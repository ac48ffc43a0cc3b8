/*
 * Hook that WrappingJavaProcBuilder runs, in list order and with its own logger, before every
 * launch.
 */
package com.dorviza.webcenter.external;

import java.util.logging.Logger;

/**
 * Runs before an external process is started.
 */
public interface PreStartAction {

    void execute(Logger logger);
}
