/*
 * Event announcing that a group was deleted, carrying the acting operator and the deleted group to
 * watchers through onGroupDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupDeletedEvent extends GroupEvent
{
	private static final long serialVersionUID = 1L;

	public GroupDeletedEvent( AppContext context, Operator byOperator, Group group )
	{
		// The identifier string is fixed in this class, so every instance built by this
		// constructor passes the same one to the base event.
		super( context, byOperator, group, "00001_0000000075" );
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
	{
		target.onGroupDeletedEvent( this );
	}

}
