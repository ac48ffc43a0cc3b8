/*
 * Event for a project's status change; it keeps the project itself and reports the new status by
 * reading the project's status ID each time it is asked.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectStatusChangedEvent extends ProjectEvent {

	private static final long serialVersionUID = 4025574766039161426L;

	@Mandatory
	private Project project;

	ProjectStatusChangedEvent(AppContext context, Operator operator, String projectID, Project project) {
		super(context, operator, projectID, "00001_0000000001");

		this.project = project;
	}

	/**
	 * Reads the stored project at call time, so a later change to that object shows here, and a
	 * null project throws NullPointerException.
	 */
	public String getNewStatusID() {
		return project.getStatusID();
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectStatusChangedEvent(this);
	}
}
