/*
 * Abstract base for manager grants and removals that fixes one event id for both. Subclasses
 * supply only their dispatch method, so the user, the group and the id are handled once here.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a user was made or unmade manager of a group; both variants share one event id.
 */
public abstract class GroupManagerChangedEvent extends GroupUserSharedEvent {
	private static final long serialVersionUID = 1L;

	public GroupManagerChangedEvent(AppContext context, Operator operator, User user, Group group) {
		// The event id is fixed here rather than taken from callers.
		super(context, operator, user, group, "00001_0000000072");
	}
}
