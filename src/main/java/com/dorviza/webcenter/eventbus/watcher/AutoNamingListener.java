package com.dorviza.webcenter.eventbus.watcher;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * The automatic naming's watcher, registered on the event bus by EventBusBean. It
 * handles no event: every callback keeps the no-op default.
 */
@Stateless
@LocalBean
public class AutoNamingListener extends EventBusWatcherSpecificEvents {
}
