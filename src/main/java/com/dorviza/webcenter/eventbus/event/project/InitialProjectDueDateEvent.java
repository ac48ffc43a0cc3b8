/*
 * Due-date-change event used for the first due date of a project; it carries the old and new
 * project through its parent and differs only in dispatch.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * The first due date of a project, set while it is created; its callback is named onInitialProjectDueDate.
 */
public class InitialProjectDueDateEvent extends ProjectDueDateChangedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * This constructor is package-private, which limits creation to this package.
	 */
	InitialProjectDueDateEvent(AppContext context, Operator operator, String projectId, Project oldProject, Project newProject) {
		super(context, operator, projectId, oldProject, newProject);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onInitialProjectDueDate(this);
	}
}
