/*
 * Event announcing that a group was created, holding the context, the acting operator and the new
 * group. It is also the base class that the role variant, RoleCreatedEvent, extends.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupCreatedEvent extends GroupEvent
{

	private static final long serialVersionUID = 1L;

	public GroupCreatedEvent( AppContext context, Operator byOperator, Group group )
	{
		super( context, byOperator, group, "00001_0000000068" );
	}

	/**
	 * RoleCreatedEvent overrides this again, so the creation of a role reaches onRoleCreatedEvent
	 * rather than onGroupCreatedEvent.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents target )
	{
		target.onGroupCreatedEvent( this );
	}
}
