/*
 * Owns the life of one external process. start launches it through the builder, closes its input
 * and starts the copy threads that the handler returns. stop asks it to exit or ends it, then
 * waits for those threads. Both methods are synchronized, so a stop cannot interleave with a
 * start.
 */
package com.dorviza.webcenter.external;

import com.dorviza.webcenter.external.io.CopyThread;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one external process: starts it, drains its output and stops it, asking a managed process
 * to exit before it is ended by force once the timeout has passed.
 */
public class ProcessManager {

    /** Hands on what the process prints. */
    public interface ProcessIOHandler {
        CopyThread[] handle(ProcessWrapper pw);
    }

    private final WrappingJavaProcBuilder builder;
    private final Logger logger;
    private final long timeoutSeconds;
    private final ProcessIOHandler ioHandler;
    private ProcessWrapper process;
    private CopyThread[] copyThreads;

    public ProcessManager(WrappingJavaProcBuilder builder, Logger logger, long timeoutSeconds, ProcessIOHandler ioHandler) {
        this.builder = builder;
        this.logger = logger;
        this.timeoutSeconds = timeoutSeconds;
        this.ioHandler = ioHandler;
    }

    public synchronized void start() throws IOException {
        process = builder.start();
        // Closing stdin at once lets the child read end of input instead of blocking while it
        // waits for data.
        process.getOutputStream().close();
        copyThreads = ioHandler.handle(process);
        for (CopyThread thread : copyThreads) {
            thread.start();
        }
    }

    public synchronized void stop() {
        if (process == null) {
            return;
        }
        try {
            // Only a process whose wrapper implements ManagedProcess can be asked; otherwise, or
            // when exit returns false, stop goes straight to destroy.
            boolean asked = process instanceof ManagedProcess && ((ManagedProcess) process).exit();
            if (!asked || !process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                logger.warning("The process did not stop; ending it");
                process.destroy();
                process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
            }
            // Each thread gets its own full timeout: with 10 seconds and two threads, a process
            // that ignores exit can hold stop for 10 + 10 + 10 + 10 = 40 seconds.
            for (CopyThread thread : copyThreads) {
                thread.join(TimeUnit.SECONDS.toMillis(timeoutSeconds));
            }
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, "Interrupted while stopping the process", e);
            process.destroy();
            // Restores the interrupt flag that the interrupted wait cleared, so the caller still
            // sees it.
            Thread.currentThread().interrupt();
        }
        // Reached on both paths, so a second stop returns at once.
        process = null;
    }
}
