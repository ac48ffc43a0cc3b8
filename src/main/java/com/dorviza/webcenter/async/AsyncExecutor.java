/*
 * Base of named worker threads, each draining its own queues on one thread. getOneStarted is the
 * way in: it makes a worker through the Generator, gives it a thread named after it, registers it
 * with AsyncHelper for shutdown, and keeps it in a shared map by name. Subclasses supply the
 * queues, how an action runs, and a wake-up action. run then takes actions until shutDown, or
 * until a failure that recover does not accept; busy, lastActivity and waitingTasks report the
 * worker's state as a Bee.
 */
package com.dorviza.webcenter.async;

import com.dorviza.webcenter.log.LogMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A worker thread that runs the actions queued to it: those of the priority queue first, then
 * those of the standard queue. Workers are kept by name; a stopped one is replaced by a new one.
 */
public abstract class AsyncExecutor<T> implements Bee, AsyncHelper.ProvidesShutdown, Runnable {

    private static final Logger log = LogMgr.getLogger(AsyncExecutor.class);

    /** Makes a new worker. */
    public interface Generator<E> {
        E generate();
    }

    /**
     * Holds each name's latest worker strongly, which keeps it reachable although AsyncHelper
     * references it only weakly; guarded by its own lock.
     */
    private static final Map<String, AsyncExecutor<?>> started = new HashMap<>();

    /**
     * Both queues are made by abstract methods while this class is being constructed, before any
     * subclass field is set, so those methods must not rely on subclass state.
     */
    private final Queue<T> priorityQueue = createPriorityQueue(0);
    private final BlockingQueue<T> standardQueue = createStandardQueue(0);
    private volatile boolean accepting = true;
    private volatile boolean busy;
    /**
     * Long.MIN_VALUE until the first action is taken.
     */
    private volatile long lastActivity = Long.MIN_VALUE;
    private Thread thread;

    /**
     * @return the running worker of the name; a new one, started, when there is none or it stops
     *         (or, with force, always)
     */
    protected static <E extends AsyncExecutor<?>> E getOneStarted(Class<E> type, String name, boolean force,
            Generator<E> generator) {
        synchronized (started) {
            AsyncExecutor<?> current = started.get(name);
            // A worker that no longer accepts actions, or a call with force, leads to a
            // replacement under the same name.
            if (current != null && current.acceptNew() && !force) {
                return type.cast(current);
            }
            if (current != null) {
                // The old worker is asked to stop but is not waited for, so it can still be
                // finishing its current action while the new one starts.
                current.shutDown();
            }
            E out = generator.generate();
            AsyncExecutor<?> executor = out;
            executor.thread = new Thread(executor, name);
            // The thread is a daemon only when the worker says so through ProvidesDeamonInfo;
            // otherwise it keeps the JVM alive until it ends.
            executor.thread.setDaemon(executor instanceof AsyncHelper.ProvidesDeamonInfo
                    && ((AsyncHelper.ProvidesDeamonInfo) executor).isDaemon());
            AsyncHelper.getHelper().addShutDownHookWeak(executor);
            started.put(name, executor);
            // Started last, after the worker is in the map and in the shutdown registry.
            executor.thread.start();
            return out;
        }
    }

    protected abstract void doAction(T action) throws Exception;

    /** @return an action that wakes the worker when it waits for one */
    protected abstract T deblockingAction();

    protected abstract Queue<T> createPriorityQueue(int size);

    protected abstract BlockingQueue<T> createStandardQueue(int size);

    /** @return whether the worker goes on after the action failed */
    protected boolean recover(Exception e) throws Exception {
        return false;
    }

    /** Runs when the worker ends. */
    protected void safeEnd() throws Exception {
    }

    /** Runs before each action is taken. */
    protected void beforeIteration() {
    }

    @Override
    public void run() {
        try {
            while (accepting) {
                beforeIteration();
                T action = priorityQueue.poll();
                if (action == null) {
                    // busy is cleared only when the priority queue is empty, just before take may
                    // block on the standard queue.
                    busy = false;
                    // Blocks until an action arrives; an interrupt here ends the loop through the
                    // outer catch, which logs it as SEVERE.
                    action = standardQueue.take();
                }
                busy = true;
                activity();
                try {
                    doAction(action);
                } catch (InterruptedException e) {
                    // An interrupt thrown by the action ends the worker without calling recover.
                    break;
                } catch (Exception e) {
                    log.log(Level.SEVERE, "action failed in " + this, e);
                    // With the default recover, the first failing action ends the worker.
                    if (!recover(e)) {
                        break;
                    }
                }
                activity();
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "worker " + this + " ends", e);
        } finally {
            // Whatever ended the loop, the worker stops accepting, so getOneStarted replaces it on
            // the next request; safeEnd runs once, after that.
            accepting = false;
            busy = false;
            try {
                safeEnd();
            } catch (Exception e) {
                log.log(Level.WARNING, "ending " + this + " failed", e);
            }
        }
    }

    /** @return false when the worker takes no more actions */
    protected boolean queue(T action) throws InterruptedException {
        if (!accepting) {
            return false;
        }
        // put may block when the standard queue is bounded and full.
        standardQueue.put(action);
        return true;
    }

    protected void activity() {
        lastActivity = System.currentTimeMillis();
    }

    protected boolean acceptNew() {
        return accepting;
    }

    protected void clearPriorityQueue() {
        priorityQueue.clear();
    }

    protected void clearStandardQueue() {
        standardQueue.clear();
    }

    /** Stops the worker after its current action, without waiting for it. */
    @Override
    public void shutDown() {
        // Clearing accepting first makes queue refuse new actions. The offered wake-up action lets
        // a take that is blocked on an empty queue return, after which the loop sees accepting
        // false and ends; the wake-up action itself is passed to doAction like any other action.
        accepting = false;
        standardQueue.offer(deblockingAction());
    }

    /** Stops the worker and waits until it has ended. */
    public void syncedClose() throws InterruptedException {
        shutDown();
        // Skipping join on the worker's own thread keeps it from waiting for itself forever.
        if (thread != null && thread != Thread.currentThread()) {
            thread.join();
        }
    }

    @Override
    public boolean busy() {
        return busy;
    }

    @Override
    public long lastActivity() {
        return lastActivity;
    }

    @Override
    public long waitingTasks() {
        // Counts whatever the queues report as their size; with GenericQueueWithIDBitMap that is
        // ids rather than batches.
        return priorityQueue.size() + standardQueue.size();
    }
}
