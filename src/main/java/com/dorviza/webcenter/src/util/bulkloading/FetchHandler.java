/*
 * Batches deferred loads. fetch wraps a load in a queued task and returns its FetchResult at once.
 * loadAllAndGet then drains the queue, including tasks queued while it runs, and rethrows any
 * error left on the result it was given. all joins several results into one, and nextafter uses
 * all to chain results so that each link starts only after the one before it is resolved.
 */
package com.dorviza.webcenter.src.util.bulkloading;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Queues fetches and runs them together, so that a caller can ask for many items first and
 * handle their results after.
 */
public class FetchHandler {

    /** A fetch of one value. */
    @FunctionalInterface
    public interface Fetch<T> {
        T load() throws Exception;
    }

    private final Queue<Runnable> queue = new ArrayDeque<>();

    /**
     * @return the result of the fetch, which runs with the queued ones
     */
    public <T> FetchResult<T> fetch(Fetch<T> fetch) {
        FetchResult<T> result = new FetchResult<>();
        queue.add(() -> {
            T value;
            try {
                // A load that throws goes only to fail, so complete and the result's consumers
                // never run for it.
                value = fetch.load();
            } catch (Exception e) {
                result.fail(e);
                return;
            }
            result.complete(value);
        });
        return result;
    }

    /**
     * Runs the queued fetches, and those they queue, and hands on their results.
     *
     * @throws Exception the failure that reached the result
     */
    public void loadAllAndGet(FetchResult<?> result) throws Exception {
        // Tasks run in the order they were queued. Consumers that call fetch during a run add to
        // the tail, and this same loop drains those tasks too.
        while (!queue.isEmpty()) {
            queue.poll().run();
        }
        // Only an error that found no handler and no bubble target is kept here. It is the first
        // such error.
        if (result.getError() != null) {
            throw result.getError();
        }
    }

    /**
     * @return a result that is there once every result in the chain is: its value is a new result,
     *         added to the chain, that the consumer resolves when it is done
     */
    public FetchResult<FetchResult<Void>> nextafter(List<FetchResult<Void>> chain) {
        FetchResult<Void> wait = new FetchResult<>();
        // all sees the chain before wait is added, so this call waits only for the earlier links.
        // Example: an empty chain gives a list that is already there, so out completes at once
        // with wait. The next call then waits until that wait is resolved.
        FetchResult<List<Void>> before = all(chain);
        chain.add(wait);
        FetchResult<FetchResult<Void>> out = new FetchResult<>();
        // all has pointed every chain member's errors at its own result, and this line points that
        // result's errors at out.
        before.errorsBubbleTo(out).consume(list -> out.complete(wait));
        return out;
    }

    /** @return the values of the results, there once all of them are; a failure goes to it */
    public <T> FetchResult<List<T>> all(List<FetchResult<T>> results) {
        FetchResult<List<T>> out = new FetchResult<>();
        List<T> values = new ArrayList<>();
        // The counter is held in an array so the lambdas can decrement it.
        int[] left = { results.size() };
        // An empty list never reaches the counter below, so the result is completed here.
        if (results.isEmpty()) {
            out.complete(values);
        }
        // Iterates a copy, so results added to the list later (as nextafter does) are not joined.
        // Values are added in the order their results complete, not in list order.
        for (FetchResult<T> each : new ArrayList<>(results)) {
            each.errorsBubbleTo(out).consume(value -> {
                values.add(value);
                if (--left[0] == 0) {
                    out.complete(values);
                }
            });
        }
        return out;
    }
}
