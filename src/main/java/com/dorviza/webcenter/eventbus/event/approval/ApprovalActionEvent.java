/*
 * Event for an approver's action on a document version. It adds the resulting ApprovalStatus to
 * the data of DocumentApprovalEvent and routes itself to the watcher's onApprovalActionEvent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when an approver acted on a document version; carries the resulting approval status.
 */
public class ApprovalActionEvent extends DocumentApprovalEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private ApprovalStatus appStatus;

	public ApprovalActionEvent(AppContext context, Operator operator, String projectId, DocVersionApprovalInfo docVersionAppInfo, Document document, ApprovalEvent appEvent, ApprovalStatus appStatus) {
		// The event id is fixed for this type, so callers cannot choose it.
		super(context, operator, projectId, "00001_0000000008", docVersionAppInfo, document, appEvent);
		this.appStatus = appStatus;
	}

	public ApprovalStatus getAppStatus() {
		return appStatus;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onApprovalActionEvent(this);
	}
}
