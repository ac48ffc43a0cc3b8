/*
 * Role variant of the visibility change event. It carries the same old and new group snapshots but
 * is routed to onRoleVisibilityChangedEvent instead of the group method.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleVisibilityChangedEvent extends GroupVisibilityChangedEvent
{
	private static final long serialVersionUID = 1L;

	public RoleVisibilityChangedEvent(AppContext context, Operator byOperator, Group oldGroup, Group newGroup)
	{
		// Adds no state of its own; everything, including the shared identifier string, comes from
		// the group visibility event chain.
		super(context, byOperator, oldGroup, newGroup);
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
	{
		target.onRoleVisibilityChangedEvent( this );
	}

}
