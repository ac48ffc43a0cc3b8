/*
 * Holds the outcome of one deferred fetch. Consumers wait in a list until complete runs them. fail
 * sends an error to the handler, else to the bubble target, else to this result's own slot.
 * FetchHandler completes or fails it, and consumers run on the thread of whichever call makes the
 * value available.
 */
package com.dorviza.webcenter.src.util.bulkloading;

import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a fetch that a FetchHandler runs later. Consumers get the value once it is
 * there; a failure of the fetch or of a consumer goes to the error handler, else to the result it
 * bubbles to, else it stays with this result.
 */
public class FetchResult<T> {

    private final List<FetchConsumer<T>> consumers = new ArrayList<>();
    private FetchErrorHandler errorHandler;
    /**
     * Set by errorsBubbleTo. A later call replaces the earlier target.
     */
    private FetchResult<?> bubbleTo;
    /**
     * Once true, a new consumer runs at once instead of waiting in the list.
     */
    private boolean done;
    private T value;
    private Exception error;

    /** @return a result that is already there, with no value */
    public static FetchResult<Void> nop() {
        FetchResult<Void> result = new FetchResult<>();
        // The result is there with the value null and no consumers to run.
        result.done = true;
        return result;
    }

    public FetchResult<T> errorsHandle(FetchErrorHandler handler) {
        errorHandler = handler;
        return this;
    }

    public FetchResult<T> errorsBubbleTo(FetchResult<?> target) {
        bubbleTo = target;
        return this;
    }

    /** Hands the value to the consumer, now when it is there, else when it comes. */
    public FetchResult<T> consume(FetchConsumer<T> consumer) {
        if (done) {
            run(consumer);
        } else {
            // Waiting consumers run in the order they were added, when complete is called.
            consumers.add(consumer);
        }
        return this;
    }

    /** Makes the result there, with no value. */
    public void resolve() {
        complete(null);
    }

    public FetchResult<T> addTo(List<FetchResult<T>> list) {
        list.add(this);
        return this;
    }

    /**
     * A second call overwrites the value and runs every listed consumer again.
     */
    void complete(T result) {
        value = result;
        done = true;
        for (FetchConsumer<T> consumer : consumers) {
            run(consumer);
        }
    }

    void fail(Exception e) {
        if (errorHandler != null) {
            errorHandler.handleError(e);
        } else if (bubbleTo != null) {
            bubbleTo.fail(e);
        } else if (error == null) {
            error = e;
        }
    }

    private void run(FetchConsumer<T> consumer) {
        try {
            consumer.withResult(value);
        } catch (Exception e) {
            // A consumer's exception takes the same route as a failed fetch, and the other
            // consumers still run.
            fail(e);
        }
    }

    Exception getError() {
        return error;
    }
}
