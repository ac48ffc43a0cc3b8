/*
 * Project-created event for projects made by a workflow; it holds the project through its parent.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a workflow created a project.
 */
public class ProjectCreatedByWFEvent extends ProjectCreatedEvent {
	private static final long serialVersionUID = 1L;

	public ProjectCreatedByWFEvent(AppContext context, Operator operator, Project project) {
		super(context, operator, project);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectCreatedByWFEvent(this);
	}
}
