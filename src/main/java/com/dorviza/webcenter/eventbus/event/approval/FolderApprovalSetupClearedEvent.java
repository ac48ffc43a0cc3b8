/*
 * Removal of a folder's approval setup is signalled by this event. It stores the folder id and
 * always passes one fixed event id, the same one the project and next-version cleared events use.
 * Consumers keyed by event id therefore see all clearings alike, while watchers still get a
 * folder-specific callback.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the approval setup of a folder was removed; it shares the event id of
 * DocumentApprovalSetupClearedEvent.
 */
public class FolderApprovalSetupClearedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned only in the constructor and never changed afterwards, since there is no setter.
	 */
	@Mandatory
	private String folderID;

	public FolderApprovalSetupClearedEvent(AppContext context, Operator operator, String projectId, String folderID) {
		// Unlike the due-date events, callers cannot choose the event id here.
		super(context, operator, projectId, "00001_0000000065");
		this.folderID = folderID;
	}

	public String getFolderID() {
		return folderID;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onFolderApprovalSetupClearedEvent(this);
	}
}
