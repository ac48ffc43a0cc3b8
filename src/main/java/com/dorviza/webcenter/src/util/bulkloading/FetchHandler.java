package com.dorviza.webcenter.src.util.bulkloading;

import java.util.ArrayDeque;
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
        while (!queue.isEmpty()) {
            queue.poll().run();
        }
        if (result.getError() != null) {
            throw result.getError();
        }
    }
}
