/*
 * Event for a change to a project's general information, holding the old and new project through
 * ProjectBaseInfoChangedEvent; its package-private constructor means it is created within this
 * package, as ProjectEventFactory does.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectInformationChangedEvent extends ProjectBaseInfoChangedEvent {

	private static final long serialVersionUID = 1L;

	ProjectInformationChangedEvent(AppContext context, Operator operator, String projectID, Project oldProject,
			Project newProject) {
		super(context, operator, projectID, oldProject, newProject);
	}

	/**
	 * The event picks the watcher callback matching its own type, so the watcher needs no type
	 * checks.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectInformationChangedEvent(this);
	}

}
