/*
 * Starts every ExternalApp that is not disabled, each through its own ProcessManager, and keeps
 * the managers that started so that stop can end them. Instances come only from start, and stop
 * ends the managers in start order and then forgets them.
 */
package com.dorviza.webcenter.external;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the external programs that are not disabled, and stops them again.
 */
public final class ExternalAppLauncher {

    private static final Logger log = LogMgr.getLogger(ExternalAppLauncher.class);

    /**
     * Holds only managers whose start succeeded; it is package-private, so code in the same
     * package can read it.
     */
    final List<ProcessManager> managers = new ArrayList<>();

    private ExternalAppLauncher() {
    }

    /** Starts each external program that is not disabled; one that fails to start is only logged. */
    public static ExternalAppLauncher start() {
        ExternalAppLauncher launcher = new ExternalAppLauncher();
        for (ExternalApp app : ExternalApp.values()) {
            if (app.disabled()) {
                log.info(app + " is disabled");
                continue;
            }
            ProcessManager manager = app.newManager();
            try {
                manager.start();
                // Added only after start returns, so a manager that threw is never stopped later.
                launcher.managers.add(manager);
            } catch (IOException e) {
                log.log(Level.SEVERE, app + " cannot be started", e);
            }
        }
        return launcher;
    }

    public void stop() {
        for (ProcessManager manager : managers) {
            manager.stop();
        }
        // Clearing the list makes a second stop call do nothing.
        managers.clear();
    }
}
