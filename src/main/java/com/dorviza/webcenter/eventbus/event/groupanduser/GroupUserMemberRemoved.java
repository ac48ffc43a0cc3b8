/*
 * Event for a user leaving a group, built with a fixed event id and dispatched to the watcher's
 * member-removed callback.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a user was removed from a group.
 */
public class GroupUserMemberRemoved extends GroupUserSharedEvent {
	private static final long serialVersionUID = 1L;

	public GroupUserMemberRemoved(AppContext context, Operator operator, User user, Group group) {
		// The arguments keep their order, and the event id is fixed here rather than chosen by the
		// caller.
		super(context, operator, user, group, "00001_0000000071");
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGroupUserMemberRemovedEvent(this);
	}
}
