/*
 * Event for a change in a group's visibility. It carries the old and new group snapshots from
 * GroupInfoChangedEvent and sends them to the watcher's visibility method.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupVisibilityChangedEvent extends GroupInfoChangedEvent
{
	private static final long serialVersionUID = 1L;

	public GroupVisibilityChangedEvent( AppContext context, Operator byOperator, Group oldGroup, Group newGroup )
	{
		super( context, byOperator, oldGroup, newGroup );
	}

	/**
	 * RoleVisibilityChangedEvent overrides this, so a change in a role's visibility reaches the
	 * role method instead of this one.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
	{
		target.onGroupVisibilityChangedEvent( this );
	}
}
