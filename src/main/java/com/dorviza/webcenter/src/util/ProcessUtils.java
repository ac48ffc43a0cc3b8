/*
 * Runs beside an outside process until it exits, logging its output. The caller's thread drains
 * stdout and a daemon thread drains stderr, so neither pipe can fill and stall the process.
 * waitForExitState drives these steps and logLines does the reading for both streams.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for the outside programs the server runs.
 */
public final class ProcessUtils {

    private static final Logger log = LogMgr.getLogger(ProcessUtils.class);

    private ProcessUtils() {
    }

    /**
     * Waits until the process ends, logging what it prints (so that it never blocks on a full
     * pipe).
     *
     * @return the process's exit code
     * @throws InterruptedIOException when the waiting thread is interrupted; the process is ended
     */
    public static int waitForExitState(Process process) throws IOException {
        // Closing stdin first gives the process end of input, so a process that reads its input
        // does not wait forever.
        process.getOutputStream().close();
        Thread errors = new Thread(() -> logLines(process.getErrorStream(), Level.WARNING), "process-stderr");
        errors.setDaemon(true);
        errors.start();
        // This blocks until the process closes stdout. An interrupt is only noticed after that, in
        // waitFor or join.
        logLines(process.getInputStream(), Level.FINE);
        try {
            int exitState = process.waitFor();
            // Joining makes sure every stderr line is logged before the exit code is returned.
            errors.join();
            return exitState;
        } catch (InterruptedException e) {
            process.destroy();
            // Catching InterruptedException cleared the thread's interrupt flag, and this sets it
            // again so callers further up still see it.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for the process");
        }
    }

    private static void logLines(InputStream in, Level level) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                log.log(level, line);
            }
        } catch (IOException e) {
            // A read failure quietly ends the reading for that stream. The exit code is still
            // awaited by waitForExitState.
            log.log(Level.FINE, "Process output closed", e);
        }
    }
}
