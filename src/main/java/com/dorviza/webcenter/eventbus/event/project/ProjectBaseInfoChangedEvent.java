/*
 * Abstract base for base-information change events; it keeps the project before and after the
 * change and leaves watcher dispatch to its concrete subclasses.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event about a change of a project's base information; carries the project before and after.
 * Information, customer and sales person changes share one event id.
 */
public abstract class ProjectBaseInfoChangedEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private Project oldProject;
	@Mandatory
	private Project newProject;

	ProjectBaseInfoChangedEvent(AppContext context, Operator operator, String projectId, Project oldProject, Project newProject) {
		// Uses a default event id for subclasses that pass none.
		this(context, operator, projectId, "00001_0000000002", oldProject, newProject);
	}

	/**
	 * Lets a subclass pass its own id; both constructors are package-private.
	 */
	ProjectBaseInfoChangedEvent(AppContext context, Operator operator, String projectId, String eventId, Project oldProject, Project newProject) {
		super(context, operator, projectId, eventId);
		this.oldProject = oldProject;
		this.newProject = newProject;
	}

	/**
	 * Returns the stored reference itself, as getNewProject does.
	 */
	public Project getOldProject() {
		return oldProject;
	}

	public Project getNewProject() {
		return newProject;
	}
}
