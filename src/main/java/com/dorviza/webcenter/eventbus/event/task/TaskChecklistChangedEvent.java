/*
 * Event for a changed task checklist; the constructor forwards the project id, event id and task
 * to the task event base, keeping only the current task and no earlier copy.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the checklist of a task has changed.
 */
public class TaskChecklistChangedEvent extends TaskEvent {
	private static final long serialVersionUID = 1L;

	public TaskChecklistChangedEvent(AppContext context, Operator operator, String projectId, String eventId, ProjectWcTask task) {
		super(context, operator, projectId, eventId, task);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskChecklistChangedEvent(this);
	}
}
