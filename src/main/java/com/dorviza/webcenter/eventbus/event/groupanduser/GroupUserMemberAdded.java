/*
 * Additions of a user to a group are reported by this event. It passes the user, the group and a
 * fixed event id straight to GroupUserSharedEvent, and dispatches to onGroupUserMemberAddedEvent;
 * the callback name adds an Event suffix the class name lacks.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a user was added to a group.
 */
public class GroupUserMemberAdded extends GroupUserSharedEvent {
	private static final long serialVersionUID = 1L;

	public GroupUserMemberAdded(AppContext context, Operator operator, User user, Group group) {
		// Callers cannot set the event id; it differs from the one used by the manager events.
		super(context, operator, user, group, "00001_0000000070");
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGroupUserMemberAddedEvent(this);
	}
}
