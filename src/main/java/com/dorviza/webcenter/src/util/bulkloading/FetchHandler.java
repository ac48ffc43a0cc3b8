package com.dorviza.webcenter.src.util.bulkloading;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Collects fetches and runs them, with those their consumers queue, in loadAllAndGet.
 */
public class FetchHandler {

    private final Deque<Runnable> queued = new ArrayDeque<>();

    /** @return the result of the load, there once loadAllAndGet ran it */
    public <T> FetchResult<T> fetch(Callable<T> load) {
        FetchResult<T> out = new FetchResult<>();
        queued.add(() -> {
            T value;
            try {
                value = load.call();
            } catch (Exception e) {
                out.fail(e);
                return;
            }
            out.complete(value);
        });
        return out;
    }

    /**
     * Runs the queued fetches until none is left.
     *
     * @throws Exception the first error that reached the result
     */
    public void loadAllAndGet(FetchResult<Void> result) throws Exception {
        while (!queued.isEmpty()) {
            queued.poll().run();
        }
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
        FetchResult<List<Void>> before = all(chain);
        chain.add(wait);
        FetchResult<FetchResult<Void>> out = new FetchResult<>();
        before.errorsBubbleTo(out).consume(list -> out.complete(wait));
        return out;
    }

    /** @return the values of the results, there once all of them are */
    public <T> FetchResult<List<T>> all(List<FetchResult<T>> results) {
        FetchResult<List<T>> out = new FetchResult<>();
        List<FetchResult<T>> copy = new ArrayList<>(results);
        List<T> values = new ArrayList<>();
        int[] left = { copy.size() };
        if (copy.isEmpty()) {
            out.complete(values);
        }
        for (FetchResult<T> each : copy) {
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
