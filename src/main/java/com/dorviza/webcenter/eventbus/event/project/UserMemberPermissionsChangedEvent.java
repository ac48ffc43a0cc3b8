/*
 * Event for changed permissions of a user member of a project; it mirrors the group-member version
 * and differs only in the callback it selects.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the permissions of a user member of a project have changed.
 */
public class UserMemberPermissionsChangedEvent extends MemberPermissionsChangedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes both the previous and the new permissions.
	 */
	public UserMemberPermissionsChangedEvent(AppContext context, Operator operator, String projectId, Permission oldPermissions, Permission newPermissions) {
		super(context, operator, projectId, oldPermissions, newPermissions);
	}

	/**
	 * Passes only the new permissions to the parent.
	 */
	public UserMemberPermissionsChangedEvent(AppContext context, Operator operator, String projectId, Permission newPermissions) {
		super(context, operator, projectId, newPermissions);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserMemberPermissionsChangedEvent(this);
	}
}
