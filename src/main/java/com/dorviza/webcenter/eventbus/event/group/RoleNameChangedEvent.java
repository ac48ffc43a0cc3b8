/*
 * Renames of a role are reported by this event, which inherits the old and new Group from
 * GroupNameChangedEvent. It overrides dispatch so only onRoleNameChangedEvent is called, never the
 * group-rename callback.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a role was renamed.
 */
public class RoleNameChangedEvent extends GroupNameChangedEvent {
	private static final long serialVersionUID = 1L;

	public RoleNameChangedEvent(AppContext context, Operator operator, Group oldGroup, Group newGroup) {
		super(context, operator, oldGroup, newGroup);
	}

	/**
	 * Replaces rather than extends the parent's dispatch; no super call is made.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onRoleNameChangedEvent(this);
	}
}
