/*
 * Role variant of the group visibility-removed event; it inherits that event's fixed id and
 * argument order but routes to its own watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a user was removed from the users who can see a role.
 */
public class RoleVisibilityPMRemovedEvent extends GroupVisibilityPMRemovedEvent {
	private static final long serialVersionUID = 1L;

	public RoleVisibilityPMRemovedEvent(AppContext context, Operator operator, Group group, User pm) {
		super(context, operator, group, pm);
	}

	/**
	 * Without this override, a role removal would reach watchers as a group visibility removal.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onRoleVisibilityPMRemovedEvent(this);
	}
}
