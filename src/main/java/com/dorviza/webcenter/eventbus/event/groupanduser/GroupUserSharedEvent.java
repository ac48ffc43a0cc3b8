/*
 * Abstract base for events that concern both a group and a single user. It stores the user next to
 * the group held by the base event and exposes that user's ID.
 */
package com.dorviza.webcenter.eventbus.event.groupanduser;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class GroupUserSharedEvent extends GroupEvent
{

    private static final long serialVersionUID = 1L;

    @Mandatory
    private User user;

    /**
     * Subclasses supply their own identifier string here, while the group events fix theirs in
     * their own constructors.
     */
    public GroupUserSharedEvent( AppContext context, Operator byOperator, User user, Group newGroup, String groupEventID )
    {
        super( context, byOperator, newGroup, groupEventID );
        this.user = user;
    }

    public User getUser()
    {
        return user;
    }
    
    /**
     * Derives the ID from the stored user on each call, so a null user makes this throw a
     * NullPointerException.
     */
    @Override
    public String getUserID()
    {
        return user.getObjectID();
    }
}
