/*
 * Project event raised for an executed rule script action, built from the project id and a
 * caller-chosen event id.
 */
package com.dorviza.webcenter.eventbus.event.ruleengine;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the rule engine executed a script action.
 */
public class ExecutedJSRuleActionEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	public ExecutedJSRuleActionEvent(AppContext context, Operator operator, String projectId, String eventId) {
		super(context, operator, projectId, eventId);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onExecutedJSRuleActionEvent(this);
	}
}
