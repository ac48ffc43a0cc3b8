/*
 * Event for a document version taking over its applicable approval setup. It stores the version
 * id, reports it through getDocVersionId and routes itself to onDocInheritApprovalSetupEvent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a document version took over the approval setup that applies to it.
 */
public class DocInheritApprovalSetupEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private String docVersionId;

	public DocInheritApprovalSetupEvent(AppContext context, Operator operator, String projectId, String eventId, String docVersionId) {
		// Unlike most approval events, the caller chooses the event id here.
		super(context, operator, projectId, eventId);
		this.docVersionId = docVersionId;
	}

	@Override
	public String getDocVersionId() {
		return docVersionId;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocInheritApprovalSetupEvent(this);
	}
}
