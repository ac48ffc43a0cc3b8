/*
 * Due-date changes on a document's next-version approval setup are carried by this event: base
 * data plus a caller-chosen event id. It dispatches itself to the next-version due-date callback.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the due date of the approval setup of the next version of a document has changed.
 */
public class NextVersionApprovalSetupDueDateChangedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * The event id comes from the caller, so this one class may be raised under different ids.
	 */
	public NextVersionApprovalSetupDueDateChangedEvent(AppContext context, Operator operator, String projectId, String eventId) {
		super(context, operator, projectId, eventId);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onNextVersionApprovalSetupDueDateChangedEvent(this);
	}
}
