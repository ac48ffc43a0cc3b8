/*
 * Combines any number of Bees, whether workers or other queens, into one Bee, so that state can be
 * read over a tree of them.
 */
package com.dorviza.webcenter.async;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sums up the state of the workers (and queens) reporting to it: busy when one is, the latest
 * activity, the tasks all of them have waiting.
 */
public class QueenBee implements Bee {

    /**
     * Held weakly, so a Bee that nothing else references drops out even without reportOffDuty.
     */
    private final Map<Bee, Boolean> bees = Collections.synchronizedMap(new WeakHashMap<>());

    public void reportForDuty(Bee bee) {
        bees.put(bee, Boolean.TRUE);
    }

    public void reportOffDuty(Bee bee) {
        bees.remove(bee);
    }

    private List<Bee> bees() {
        synchronized (bees) {
            // Copies the keys under the map lock, as iterating a synchronized map requires, so the
            // totals are computed on a snapshot.
            return new ArrayList<>(bees.keySet());
        }
    }

    @Override
    public boolean busy() {
        return bees().stream().anyMatch(Bee::busy);
    }

    @Override
    public long lastActivity() {
        // With no Bee reporting, the result is Long.MIN_VALUE, the same as for a Bee with no
        // activity.
        return bees().stream().mapToLong(Bee::lastActivity).max().orElse(Long.MIN_VALUE);
    }

    @Override
    public long waitingTasks() {
        return bees().stream().mapToLong(Bee::waitingTasks).sum();
    }
}
