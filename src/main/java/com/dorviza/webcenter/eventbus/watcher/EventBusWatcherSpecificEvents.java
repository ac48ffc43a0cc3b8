package com.dorviza.webcenter.eventbus.watcher;

/**
 * Extend this class when you only want to receive specific events; every event defaults to no-op.
 */
public abstract class EventBusWatcherSpecificEvents extends EventBusWatcherAllEvents implements EBDefaultProjectChangedEvents, EBDefaultProjectInitialEvents, EBDefaultGroupEvent {
}
