/*
 * Callback for a fetch's value. Anything it throws goes to that result's fail path.
 */
package com.dorviza.webcenter.src.util.bulkloading.interfaces;

/**
 * Takes the result of a fetch.
 */
@FunctionalInterface
public interface FetchConsumer<T> {
    void withResult(T item) throws Exception;
}
