/*
 * Event for a group that has been converted into a role. It carries the context, the acting
 * operator and the group, and reaches watchers through the typed method that the event itself
 * calls.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupConvertedToRoleEvent extends GroupEvent
{
	private static final long serialVersionUID = 1L;

	public GroupConvertedToRoleEvent(AppContext context, Operator byOperator, Group group)
	{
		super( context, byOperator, group, "00001_0000000073" );
	}
	
	/**
	 * The watcher does not inspect the event's type; instead each event class calls its own method
	 * on the watcher, and here that method is onGroupConvertedToRoleEvent.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
	{
		target.onGroupConvertedToRoleEvent( this );
	}

}
