/*
 * Deletion of a role is reported by this event, which reuses GroupDeletedEvent's data with the
 * deleted Group. Its overridden dispatch sends it to onRoleDeletedEvent in place of the parent's
 * callback.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a role was deleted.
 */
public class RoleDeletedEvent extends GroupDeletedEvent {
	private static final long serialVersionUID = 1L;

	public RoleDeletedEvent(AppContext context, Operator operator, Group group) {
		super(context, operator, group);
	}

	/**
	 * Because this replaces the parent's dispatch, group-deletion watchers are not called for
	 * roles.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onRoleDeletedEvent(this);
	}
}
