/*
 * Base of the task events: it adds the task to the context, operator, project id and event id that
 * ProjectEvent keeps. Subclasses receive the task in their constructor and hand it up unchanged,
 * so each one only picks its own watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event about a task of a project.
 */
public abstract class TaskEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	protected ProjectWcTask task;

	public TaskEvent(AppContext context, Operator operator, String projectId, String eventId, ProjectWcTask task) {
		super(context, operator, projectId, eventId);
		this.task = task;
	}
}
