/*
 * Removal of a project's approval setup is signalled by this event. It needs no extra field,
 * because the project id held by the base already names the target. It uses the same fixed event
 * id as the folder and next-version cleared events.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the approval setup of a project was removed; it shares the event id of
 * DocumentApprovalSetupClearedEvent.
 */
public class ProjectApprovalSetupClearedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	public ProjectApprovalSetupClearedEvent(AppContext context, Operator operator, String projectId) {
		super(context, operator, projectId, "00001_0000000065");
	}

	/**
	 * Only this callback distinguishes a project clearing from the other cleared events that share
	 * its id.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectApprovalSetupClearedEvent(this);
	}
}
