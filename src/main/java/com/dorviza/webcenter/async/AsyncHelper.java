/*
 * Holds one process-wide instance that registers a JVM shutdown hook when it is created; at JVM
 * exit that hook calls shutDown on every ProvidesShutdown still registered. Registration is weak,
 * so a hook that nothing else references is dropped once it is collected and is never called. The
 * pool factories build thread pools whose threads carry the pool's name and a running number, with
 * the daemon flag the caller chooses.
 */
package com.dorviza.webcenter.async;

import com.dorviza.webcenter.log.LogMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes the server's named thread pools and shuts them down when the program stops: every hook
 * that is still referenced is called then.
 */
public final class AsyncHelper {

    private static final Logger log = LogMgr.getLogger(AsyncHelper.class);

    /**
     * Created when the class loads, so the JVM hook is added once per class loader.
     */
    private static final AsyncHelper helper = new AsyncHelper();

    /** Something that must be shut down when the program stops. */
    public interface ProvidesShutdown {
        void shutDown();
    }

    /** A worker that tells whether its thread is a daemon. */
    public interface ProvidesDeamonInfo {
        boolean isDaemon();
    }

    /**
     * WeakHashMap holds its keys weakly and compares them with equals. The synchronized wrapper
     * guards single calls, but iterating needs the map's own lock, which shutDownAll takes.
     */
    private final Map<ProvidesShutdown, Boolean> hooks = Collections.synchronizedMap(new WeakHashMap<>());

    private AsyncHelper() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutDownAll, "AsyncHelper-shutdown"));
    }

    public static AsyncHelper getHelper() {
        return helper;
    }

    /**
     * @return a pool whose threads are named after it
     */
    public ScheduledExecutorService getNamedScheduledExecutorService(String name, int threads, boolean daemon) {
        // The counter belongs to each pool, so its threads are named for example "name-1", then
        // "name-2", in the order they are created.
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(daemon);
            return thread;
        };
        // The scheduled pool keeps threads as its fixed core size and has an unbounded queue, so
        // it never refuses a task for lack of room.
        return Executors.newScheduledThreadPool(threads, factory);
    }

    /**
     * @return a pool of the threads, named after it, whose queue holds at most maxQueued tasks;
     *         when it is full a new task waits for room (blockWhenFull) or is refused
     */
    public ExecutorService getNamedExecutorService(String name, int threads, boolean daemon, int maxQueued,
            boolean blockWhenFull) {
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(daemon);
            return thread;
        };
        // The blocking handler runs on the submitting thread and waits there, on the queue's put,
        // until a worker frees room; if that thread is interrupted, it restores the interrupt flag
        // and refuses the task.
        RejectedExecutionHandler whenFull = blockWhenFull ? (task, pool) -> {
            try {
                pool.getQueue().put(task);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RejectedExecutionException(e);
            }
        } : new ThreadPoolExecutor.AbortPolicy();
        // Core and maximum are both threads, so the pool never grows past that number and keeps
        // idle threads. With threads 2 and maxQueued 3, two tasks run and three wait, and a sixth
        // either waits for room or gets RejectedExecutionException. LinkedBlockingQueue rejects a
        // capacity below 1 with IllegalArgumentException.
        return new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(maxQueued),
                factory, whenFull);
    }

    /**
     * Registers the hook without keeping it from being collected.
     */
    public void addShutDownHookWeak(ProvidesShutdown hook) {
        hooks.put(hook, Boolean.TRUE);
    }

    private void shutDownAll() {
        List<ProvidesShutdown> toCall;
        synchronized (hooks) {
            // Copies the keys under the map lock and calls the hooks outside it, so a hook that
            // changes the registry during its call does not break the iteration.
            toCall = new ArrayList<>(hooks.keySet());
        }
        for (ProvidesShutdown hook : toCall) {
            try {
                hook.shutDown();
            } catch (RuntimeException e) {
                log.log(Level.WARNING, "shutdown hook failed", e);
            }
        }
    }
}
