/*
 * Renames of a group are reported by this event, which carries the old and the new Group through
 * the group-info base. RoleNameChangedEvent extends it but overrides dispatch again, so role
 * renames never reach onGroupNameChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a group was renamed.
 */
public class GroupNameChangedEvent extends GroupInfoChangedEvent {
	private static final long serialVersionUID = 1L;

	public GroupNameChangedEvent(AppContext context, Operator operator, Group oldGroup, Group newGroup) {
		super(context, operator, oldGroup, newGroup);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGroupNameChangedEvent(this);
	}
}
