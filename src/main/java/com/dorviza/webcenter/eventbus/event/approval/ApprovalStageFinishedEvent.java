/*
 * Event for a finished approval stage. It carries only the DocumentApprovalEvent data and routes
 * itself to the watcher's onApprovalStageFinishedEvent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a stage of an approval has finished.
 */
public class ApprovalStageFinishedEvent extends DocumentApprovalEvent {
	private static final long serialVersionUID = 1L;

	public ApprovalStageFinishedEvent(AppContext context, Operator operator, String projectId, DocVersionApprovalInfo docVersionAppInfo, Document document, ApprovalEvent appEvent) {
		// The event id is fixed for this type. Every mandatory field comes from
		// DocumentApprovalEvent.
		super(context, operator, projectId, "00001_0000000035", docVersionAppInfo, document, appEvent);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onApprovalStageFinishedEvent(this);
	}
}
