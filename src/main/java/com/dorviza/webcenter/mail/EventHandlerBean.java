package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * The mail notifications' watcher, registered on the event bus by EventBusBean. It
 * handles no event: every callback keeps the no-op default.
 */
@Stateless
@LocalBean
public class EventHandlerBean extends EventBusWatcherSpecificEvents {
}
