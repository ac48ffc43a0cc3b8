/*
 * Wraps a Future of a specific type, so a caller gets it back with that type and can wait on or
 * cancel the work.
 */
package com.dorviza.webcenter.async;

import java.util.concurrent.Future;

/**
 * Hands the future of asynchronous work back to the caller.
 */
public class FutureWrapper<F extends Future<?>> {

    private final F future;

    public FutureWrapper(F future) {
        this.future = future;
    }

    public F getFuture() {
        return future;
    }
}
