/*
 * Callback queued by runAfterTransaction and run when the outermost transaction closes.
 */
package com.dorviza.webcenter.src.util.sql;

/**
 * Work deferred until the transaction of an event has ended.
 */
@FunctionalInterface
public interface EventActionListener {
    void executeAction();
}
