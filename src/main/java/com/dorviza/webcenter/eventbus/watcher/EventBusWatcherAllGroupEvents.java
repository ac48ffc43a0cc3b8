package com.dorviza.webcenter.eventbus.watcher;

/**
 * Extend this class when you want to receive all group events sent; project changed and project initial events default to no-op.
 */
public abstract class EventBusWatcherAllGroupEvents extends EventBusWatcherAllEvents implements EBDefaultProjectInitialEvents, EBDefaultProjectChangedEvents {

}
