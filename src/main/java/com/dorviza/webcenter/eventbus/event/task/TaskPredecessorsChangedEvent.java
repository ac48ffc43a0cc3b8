/*
 * Task event for changed predecessors. It adds no state of its own, so any details a watcher needs
 * must come from the task it carries.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the predecessors of a task have changed.
 */
public class TaskPredecessorsChangedEvent extends TaskEvent {
	private static final long serialVersionUID = 1L;

	public TaskPredecessorsChangedEvent(AppContext context, Operator operator, String projectId, String eventId, ProjectWcTask task) {
		super(context, operator, projectId, eventId, task);
	}

	/**
	 * Dispatches to onTaskPredecessorsChangedEvent, passing itself so the watcher receives the
	 * concrete type.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskPredecessorsChangedEvent(this);
	}
}
