/*
 * Event for a changed bill of materials entry; this class holds only the project id and a
 * caller-chosen event id, with no before or after values.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a bill of materials entry of a project has changed.
 */
public class BOMChangedEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	public BOMChangedEvent(AppContext context, Operator operator, String projectId, String eventId) {
		super(context, operator, projectId, eventId);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onBOMChangedEvent(this);
	}
}
