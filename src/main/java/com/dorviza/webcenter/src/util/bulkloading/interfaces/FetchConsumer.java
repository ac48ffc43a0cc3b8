package com.dorviza.webcenter.src.util.bulkloading.interfaces;

/** Takes the value of a fetch once it is there. */
public interface FetchConsumer<T> {
    void withResult(T item) throws Exception;
}
