/*
 * Event for a changed approval due date. It carries only the DocumentApprovalEvent data and routes
 * itself to a watcher callback whose name differs from the class name.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the due date of an approval has changed; its callback is named onApprovalDueDateChangeEvent.
 */
public class ApprovalDueDateChangedEvent extends DocumentApprovalEvent {
	private static final long serialVersionUID = 1L;

	public ApprovalDueDateChangedEvent(AppContext context, Operator operator, String projectId, DocVersionApprovalInfo docVersionAppInfo, Document document, ApprovalEvent appEvent) {
		// The event id is fixed for this type. Every mandatory field comes from
		// DocumentApprovalEvent.
		super(context, operator, projectId, "00001_0000000052", docVersionAppInfo, document, appEvent);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		// The callback is onApprovalDueDateChangeEvent, not onApprovalDueDateChangedEvent.
		watcher.onApprovalDueDateChangeEvent(this);
	}
}
