package com.dorviza.webcenter.eventbus.watcher;

/**
 * Extend this class when you want to receive all events sent which are not group events.
 */
public abstract class EventBusWatcherAllProjectEvents extends EventBusWatcherAllEvents implements EBDefaultGroupEvent {

}
