/*
 * Removals of group manager rights are reported by this event. It inherits the user, the group and
 * the shared event id from GroupManagerChangedEvent and dispatches to onGroupManagerRemovedEvent,
 * the only thing separating it from the grant event.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a user was denied group manager rights for a group.
 */
public class GroupManagerRemovedEvent extends GroupManagerChangedEvent {
	private static final long serialVersionUID = 1L;

	public GroupManagerRemovedEvent(AppContext context, Operator operator, User user, Group group) {
		super(context, operator, user, group);
	}

	/**
	 * Without this override the removal could not be told apart from a grant, given the shared id.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGroupManagerRemovedEvent(this);
	}
}
