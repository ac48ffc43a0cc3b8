/*
 * Abstract task event that keeps the task from before a change here, while the parent holds the
 * task after it.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event about a change of a task; carries the task before and after.
 */
public abstract class DuoTaskEvent extends TaskEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private ProjectWcTask oldTask;

	public DuoTaskEvent(AppContext context, Operator operator, String projectId, String eventId, ProjectWcTask oldTask, ProjectWcTask newTask) {
		// The new task goes to the parent, so getNewTask returns the same object as the parent's
		// task field.
		super(context, operator, projectId, eventId, newTask);
		this.oldTask = oldTask;
	}

	public ProjectWcTask getOldTask() {
		return oldTask;
	}

	public ProjectWcTask getNewTask() {
		return task;
	}
}
