package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.EBEvent;

/**
 * Extend this class when you want to receive all events sent.
 */
public abstract class EventBusWatcherAllEvents implements EBAllProjectChangedEvents, EBAllProjectInitialEvents, EBAllGroupEvents {

    public void onEvent(EBEvent event) {
        // Passes this watcher to the event's invokeEventWatcher; a null event throws
        // NullPointerException here.
        event.invokeEventWatcher(this);
    }
}
