/*
 * Event for a document unlinked from a task; it is the counterpart of the linked event and has the
 * same constructor shape.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a document was unlinked from a task.
 */
public class TaskDocumentUnlinkedEvent extends TaskEvent {
	private static final long serialVersionUID = 1L;

	public TaskDocumentUnlinkedEvent(AppContext context, Operator operator, String projectId, String eventId, ProjectWcTask task) {
		super(context, operator, projectId, eventId, task);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskDocumentUnlinkedEvent(this);
	}
}
