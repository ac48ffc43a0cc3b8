/*
 * Event for a change to a task's specification, holding the old and new task through DuoTaskEvent
 * plus a map of the attributes that changed.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public class TaskSpecificationChangedEvent extends DuoTaskEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private Map<String, Pair<String, String>> changedAttributes; // <attributeName, <oldValue, newValue>>

	public TaskSpecificationChangedEvent(AppContext context, Operator operator, String projectId, ProjectWcTask oldTask,
			ProjectWcTask newTask, Map<String, Pair<String, String>> changedAttributes) {
		super(context, operator, projectId, "00001_0000000031", oldTask, newTask);
		// The map is stored as given, not copied, so later changes by the caller show through
		// getChangedAttributes.
		this.changedAttributes = changedAttributes;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskSpecificationChangedEvent(this);
	}

	/**
	 * Returns the stored map itself, so a caller can alter the event's contents through it.
	 */
	public Map<String, Pair<String, String>> getChangedAttributes() {
		return changedAttributes;
	}

}
