package com.dorviza.webcenter.eventbus.watcher;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * The approval workflow's watcher, registered on the event bus by EventBusBean. It
 * handles no event: every callback keeps the no-op default.
 */
@Stateless
@LocalBean
public class ApprovalListener extends EventBusWatcherSpecificEvents {
}
