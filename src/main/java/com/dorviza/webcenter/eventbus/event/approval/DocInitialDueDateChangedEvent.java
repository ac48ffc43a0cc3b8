/*
 * Event for a changed initial due date. It adds no data to ProjectEvent and routes itself to the
 * watcher's onDocInitialDueDateChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the initial due date of a document's approval has changed.
 */
public class DocInitialDueDateChangedEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	public DocInitialDueDateChangedEvent(AppContext context, Operator operator, String projectId, String eventId) {
		// The caller chooses the event id. getDocVersionId is not overridden and so stays null.
		super(context, operator, projectId, eventId);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocInitialDueDateChangedEvent(this);
	}
}
