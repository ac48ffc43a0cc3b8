/*
 * A blocking queue with two parts under one lock: a FIFO list of ordinary actions and an
 * insertion-ordered set of ids collected from id actions. The Filter decides which actions are id
 * actions and which ids they carry, and turns a batch of ids back into an action. poll and take
 * serve ordinary actions first, then a batch of the oldest ids. offer never blocks or refuses, and
 * wakes waiting takers with notifyAll.
 */
package com.dorviza.webcenter.async;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An unbounded queue that merges the ids of its id actions into one set, each id once, and hands
 * them out again as one action of at most BATCH_SIZE ids; the other actions come out first, in
 * their order.
 */
public class GenericQueueWithIDBitMap<T> extends AbstractQueue<T> implements BlockingQueue<T> {

    /** The most ids one action taken from the queue carries. */
    public static final int BATCH_SIZE = 500;

    /** Tells the id actions and their ids, and makes an action of ids. */
    public interface Filter<T> {
        boolean isIDAction(T action);

        Collection<String> idCollection(T action);

        T wrap(Collection<String> ids);
    }

    private final Filter<T> filter;
    private final LinkedList<T> others = new LinkedList<>();
    /**
     * A set, so an id offered again while it is still waiting is kept once, in its first position;
     * once it is taken out it can be added again.
     */
    private final LinkedHashSet<String> ids = new LinkedHashSet<>();

    public GenericQueueWithIDBitMap(Filter<T> filter, Class<T> type) {
        this.filter = filter;
    }

    @Override
    public synchronized boolean offer(T action) {
        if (filter.isIDAction(action)) {
            // The id action itself is not kept; only its ids are, merged with those of earlier id
            // actions.
            ids.addAll(filter.idCollection(action));
        } else {
            others.add(action);
        }
        notifyAll();
        return true;
    }

    @Override
    public void put(T action) {
        // Never blocks, because the queue has no bound.
        offer(action);
    }

    @Override
    public boolean offer(T action, long timeout, TimeUnit unit) {
        return offer(action);
    }

    @Override
    public synchronized T poll() {
        if (!others.isEmpty()) {
            return others.poll();
        }
        if (ids.isEmpty()) {
            return null;
        }
        List<String> batch = new ArrayList<>();
        // Takes the oldest ids and removes them as it goes; with 1200 ids waiting, three polls
        // return batches of 500, 500 and 200.
        for (Iterator<String> it = ids.iterator(); it.hasNext() && batch.size() < BATCH_SIZE;) {
            batch.add(it.next());
            it.remove();
        }
        return filter.wrap(batch);
    }

    @Override
    public synchronized T take() throws InterruptedException {
        // Loops because wait can return without a notify; isEmpty tests size, which counts both
        // parts.
        while (isEmpty()) {
            wait();
        }
        return poll();
    }

    @Override
    public synchronized T poll(long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (isEmpty() && end > System.nanoTime()) {
            // timedWait releases the lock while waiting so that offer can run; when the time is up
            // and the queue is still empty, poll returns null.
            TimeUnit.NANOSECONDS.timedWait(this, end - System.nanoTime());
        }
        return poll();
    }

    @Override
    public synchronized T peek() {
        // Wraps every waiting id into one action, so with more than BATCH_SIZE ids its result is
        // not the batch that poll would remove.
        return !others.isEmpty() ? others.peek() : ids.isEmpty() ? null : filter.wrap(new ArrayList<>(ids));
    }

    /** @return the waiting actions and ids */
    @Override
    public synchronized int size() {
        return others.size() + ids.size();
    }

    @Override
    public synchronized void clear() {
        others.clear();
        ids.clear();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        // A snapshot of the ordinary actions followed by all the ids as one action, which later
        // changes to the queue do not affect.
        List<T> all = new ArrayList<>(others);
        if (!ids.isEmpty()) {
            all.add(filter.wrap(new ArrayList<>(ids)));
        }
        return all.iterator();
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int drainTo(Collection<? super T> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public synchronized int drainTo(Collection<? super T> c, int maxElements) {
        int n = 0;
        // Each step polls, so ids come out in batches of at most BATCH_SIZE, and each batch counts
        // as one element against maxElements.
        for (T action; n < maxElements && (action = poll()) != null; n++) {
            c.add(action);
        }
        return n;
    }
}
