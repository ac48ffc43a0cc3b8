/*
 * Event for a started approval of a document version. It carries only the DocumentApprovalEvent
 * data and routes itself to the watcher's onApprovalStartedEvent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the approval of a document version has started.
 */
public class ApprovalStartedEvent extends DocumentApprovalEvent {
	private static final long serialVersionUID = 1L;

	public ApprovalStartedEvent(AppContext context, Operator operator, String projectId, DocVersionApprovalInfo docVersionAppInfo, Document document, ApprovalEvent appEvent) {
		// The event id is fixed for this type. Every mandatory field comes from
		// DocumentApprovalEvent.
		super(context, operator, projectId, "00001_0000000010", docVersionAppInfo, document, appEvent);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onApprovalStartedEvent(this);
	}
}
