/*
 * Event for a user losing visibility of a group; because its id equals the added event's, only its
 * class and callback tell the two apart.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a user was removed from the users who can see a group; additions and removals share one
 * event id.
 */
public class GroupVisibilityPMRemovedEvent extends GroupUserSharedEvent {
	private static final long serialVersionUID = 1L;

	public GroupVisibilityPMRemovedEvent(AppContext context, Operator operator, Group group, User pm) {
		// As in the added event, pm goes into the superclass's user slot and the group comes
		// second.
		super(context, operator, pm, group, "00001_0000000074");
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGroupVisibilityPMRemovedEvent(this);
	}
}
