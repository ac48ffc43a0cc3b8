/*
 * Adds a project id to EBEvent. getDocVersionId returns null here and is overridden by events that
 * refer to a document version, such as DocumentApprovalEvent.
 */
package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event about one project.
 */
public abstract class ProjectEvent extends EBEvent {
	private static final long serialVersionUID = 1L;

	private String projectId;

	public ProjectEvent(AppContext context, Operator operator, String projectId, String eventId) {
		super(context, operator, eventId);
		this.projectId = projectId;
	}

	public String getProjectId() {
		return projectId;
	}

	/**
	 * @return the document version the event is about; null for events about none
	 */
	public String getDocVersionId() {
		return null;
	}
}
