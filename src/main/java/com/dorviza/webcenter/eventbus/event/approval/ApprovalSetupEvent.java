/*
 * Abstract base for events about approval setups. It only narrows ProjectEvent and passes every
 * value up unchanged.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event about the approval setup of a project, folder, document or next document version.
 */
public abstract class ApprovalSetupEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * The event id comes from the subclass.
	 */
	public ApprovalSetupEvent(AppContext context, Operator operator, String projectId, String eventId) {
		super(context, operator, projectId, eventId);
	}
}
