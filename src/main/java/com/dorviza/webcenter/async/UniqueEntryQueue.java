/*
 * Wraps another queue, guards each of its own calls with one lock, and drops duplicates on offer.
 */
package com.dorviza.webcenter.async;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.Queue;

/**
 * A queue over another that drops an entry equal to one already waiting in it.
 */
public class UniqueEntryQueue<T> extends AbstractQueue<T> {

    private final Queue<T> backing;

    public UniqueEntryQueue(Queue<T> backing) {
        this.backing = backing;
    }

    @Override
    public synchronized boolean offer(T entry) {
        // When an equal entry is already waiting, offer returns true without adding it, so callers
        // cannot tell a dropped entry from an added one; once that entry is polled, an equal one
        // can be queued again.
        return backing.contains(entry) || backing.offer(entry);
    }

    @Override
    public synchronized T poll() {
        return backing.poll();
    }

    @Override
    public synchronized T peek() {
        return backing.peek();
    }

    @Override
    public synchronized int size() {
        return backing.size();
    }

    @Override
    public Iterator<T> iterator() {
        return backing.iterator();
    }
}
