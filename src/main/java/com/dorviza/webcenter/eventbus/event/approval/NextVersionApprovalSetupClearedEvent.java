/*
 * Removal of a document's next-version approval setup is signalled by this event, which stores the
 * document id. It passes the same fixed event id as the folder and project cleared events, so only
 * the watcher callback tells these three apart.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the approval setup of the next version of a document was removed; it shares the event id of
 * DocumentApprovalSetupClearedEvent.
 */
public class NextVersionApprovalSetupClearedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds a document id, not a version id; assigned only by the constructor and never changed.
	 */
	@Mandatory
	private String documentID;

	public NextVersionApprovalSetupClearedEvent(AppContext context, Operator operator, String projectId, String documentID) {
		// The event id is fixed here, so callers supply only the document id.
		super(context, operator, projectId, "00001_0000000065");
		this.documentID = documentID;
	}

	public String getDocumentID() {
		return documentID;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onNextVersionApprovalSetupClearedEvent(this);
	}
}
