/*
 * Event for a newly created task, holding the task through TaskEvent and the task type here, and
 * reading the creator and task name from the task when asked.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

public class TaskCreatedEvent extends TaskEvent {
	
	
	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private WcTaskType taskType;

	public TaskCreatedEvent(AppContext context, Operator operator, String projectID, ProjectWcTask task, WcTaskType taskType) {
		super(context, operator, projectID, "00001_0000000012", task);
		this.taskType = taskType;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskCreatedEvent(this);		
	}
	
	/**
	 * Prefers the creator delegate ID; when that value fails IdGenerator.isIDFormat, the plain
	 * creator ID is returned instead without being checked.
	 */
	public String getTaskCreatorID() {
		String taskCreatorID = task.getCreatorDelegateID();
		if (!IdGenerator.isIDFormat(taskCreatorID))
			taskCreatorID = task.getCreatorID();
		return taskCreatorID;
	}
	
	public WcTaskType getTaskType() { return taskType; }
	
	/**
	 * Reads the name from the task at call time rather than storing it, so it reflects the task
	 * object's current state.
	 */
	public String getTaskName() {
		return task.getName();
	}

}
