/*
 * Project event for a failed rule; it stores no failure detail, only the project id and the event
 * id given by the caller.
 */
package com.dorviza.webcenter.eventbus.event.ruleengine;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a rule of the rule engine failed.
 */
public class RuleFailedEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	public RuleFailedEvent(AppContext context, Operator operator, String projectId, String eventId) {
		super(context, operator, projectId, eventId);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onRuleFailedEvent(this);
	}
}
