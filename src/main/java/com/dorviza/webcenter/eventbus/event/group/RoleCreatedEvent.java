/*
 * Role variant of the group creation event; it holds the same data as GroupCreatedEvent and
 * differs only in which watcher method it calls.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleCreatedEvent extends GroupCreatedEvent
{
	private static final long serialVersionUID = 1L;

	public RoleCreatedEvent( AppContext context, Operator byOperator, Group group )
	{
		super( context, byOperator, group );
	}

	/**
	 * Replaces the inherited dispatch so that watchers can tell a new role apart from a new
	 * ordinary group.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
	{
		target.onRoleCreatedEvent( this );
	}

}
