/*
 * The state a QueenBee reads from each of its workers: whether it is busy, when it was last
 * active, and how many tasks it has waiting.
 */
package com.dorviza.webcenter.async;

/**
 * A worker, or a queen of workers, whose state a queen reads.
 */
public interface Bee {

    boolean busy();

    /** @return the time of the last activity, Long.MIN_VALUE when there was none */
    long lastActivity();

    long waitingTasks();
}
