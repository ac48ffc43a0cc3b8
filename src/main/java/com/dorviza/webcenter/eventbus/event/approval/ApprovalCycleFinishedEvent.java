/*
 * Event for a finished approval cycle of a document version. It carries only the
 * DocumentApprovalEvent data and routes itself to the watcher's onApprovalCycleFinishedEvent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when an approval cycle of a document version has finished.
 */
public class ApprovalCycleFinishedEvent extends DocumentApprovalEvent {
	private static final long serialVersionUID = 1L;

	public ApprovalCycleFinishedEvent(AppContext context, Operator operator, String projectId, DocVersionApprovalInfo docVersionAppInfo, Document document, ApprovalEvent appEvent) {
		// The event id is fixed for this type. Every mandatory field comes from
		// DocumentApprovalEvent.
		super(context, operator, projectId, "00001_0000000009", docVersionAppInfo, document, appEvent);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onApprovalCycleFinishedEvent(this);
	}
}
