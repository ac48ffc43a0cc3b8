package com.dorviza.webcenter.src.util.bulkloading;

import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a fetch, there now or later: its consumers run once it is there; an error of the
 * fetch or of a consumer goes to the error handlers and to the results it bubbles to.
 */
public class FetchResult<T> {

    private boolean resolved;
    private T value;
    private Exception error;
    private final List<FetchConsumer<T>> consumers = new ArrayList<>();
    private final List<FetchErrorHandler> errorHandlers = new ArrayList<>();

    /** @return a result that is there, without a value */
    public static FetchResult<Void> nop() {
        FetchResult<Void> out = new FetchResult<>();
        out.resolve();
        return out;
    }

    /** Makes the result there without a value. */
    public void resolve() {
        complete(null);
    }

    /** Makes the result there with the value and runs its consumers. */
    void complete(T result) {
        value = result;
        resolved = true;
        List<FetchConsumer<T>> waiting = new ArrayList<>(consumers);
        consumers.clear();
        waiting.forEach(this::run);
    }

    private void run(FetchConsumer<T> consumer) {
        if (error == null) {
            try {
                consumer.withResult(value);
            } catch (Exception e) {
                fail(e);
            }
        }
    }

    /** Records the error and hands it to the handlers. */
    void fail(Exception e) {
        if (error == null) {
            error = e;
        }
        new ArrayList<>(errorHandlers).forEach(handler -> handler.handleError(e));
    }

    /** @return the error of the result, or null */
    Exception getError() {
        return error;
    }

    public FetchResult<T> consume(FetchConsumer<T> consumer) {
        if (resolved) {
            run(consumer);
        } else {
            consumers.add(consumer);
        }
        return this;
    }

    public FetchResult<T> errorsHandle(FetchErrorHandler handler) {
        errorHandlers.add(handler);
        if (error != null) {
            handler.handleError(error);
        }
        return this;
    }

    /** Hands the errors of this result on to the other one. */
    public FetchResult<T> errorsBubbleTo(FetchResult<?> other) {
        return errorsHandle(other::fail);
    }

    public FetchResult<T> addTo(List<FetchResult<T>> list) {
        list.add(this);
        return this;
    }
}
