/*
 * Abstract base for events that record a change to a group's details. It keeps the group as it was
 * before the change, next to the changed group held by the base event.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class GroupInfoChangedEvent extends GroupEvent
{
    private static final long serialVersionUID = 1L;

    @Mandatory
    private Group oldGroup;

    /**
     * The new group goes to the base as the event's group, so getGroup and getNewGroup return the
     * same object. Every subclass built through this constructor passes the same identifier
     * string.
     */
    public GroupInfoChangedEvent( AppContext context, Operator byOperator, Group oldGroup, Group newGroup )
    {
        super( context, byOperator, newGroup, "00001_0000000069" );
        this.oldGroup = oldGroup;
    }

    public Group getOldGroup()
    {
        return oldGroup;
    }

    public Group getNewGroup()
    {
        return super.getGroup(); // return the group from which this event was
                                 // constructed from.
    }

}
