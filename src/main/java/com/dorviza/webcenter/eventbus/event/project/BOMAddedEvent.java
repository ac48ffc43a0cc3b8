/*
 * Event for a bill of materials entry added to a project; the caller supplies the event id, which
 * is passed unchanged to the project event base.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a bill of materials entry was added to a project.
 */
public class BOMAddedEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	public BOMAddedEvent(AppContext context, Operator operator, String projectId, String eventId) {
		super(context, operator, projectId, eventId);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onBOMAddedEvent(this);
	}
}
