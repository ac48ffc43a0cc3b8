package com.dorviza.webcenter.eventbus.watcher;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * The rule engine's watcher, registered on the event bus by EventBusBean. The files show none of its work, so it
 * handles no event: every callback keeps the no-op default.
 */
@Stateless
@LocalBean
public class RuleEngineListener extends EventBusWatcherSpecificEvents {
}
