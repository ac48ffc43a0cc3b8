package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * The project audit history's watcher, registered on the event bus by EventBusBean. It
 * handles no event: every callback keeps the no-op default.
 */
@Stateless
@LocalBean
public class ProjectHistoryListener extends EventBusWatcherSpecificEvents {
}
