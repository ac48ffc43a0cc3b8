package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMRemovedEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/** Creates the group or role variant of group related events, depending on
 * whether the group involved is a role. */
public class GroupEventFactory 
{
	/**
	 * Callers get a RoleCreatedEvent for roles; watchers then receive onRoleCreatedEvent instead
	 * of onGroupCreatedEvent.
	 */
	public static GroupCreatedEvent createGroupCreatedEvent( 
			AppContext context, 
			Operator byOperator, 
			Group group )
	{
		// A null group throws NullPointerException; the role variants subclass the group events,
		// so the declared return type covers both.
		return ( group.isRole() )
			? new RoleCreatedEvent( context, byOperator, group )
			: new GroupCreatedEvent( context, byOperator, group );
	}
	
	/** Creates a {@link GroupVisibilityChangedEvent} or a {@link RoleVisibilityChangedEvent} depending on the 
	 * last parameter.
	 * 
	 *  @see Group#isRole() 
	 */
	public static GroupVisibilityChangedEvent createGroupVisibilityChangedEvent(
			AppContext context, 
			Operator byOperator,
			Group oldGroup,
			Group newGroup )
	{
		// Chooses by the new group, so a group that became a role in this change yields the role
		// event.
		return ( newGroup.isRole() )
			? new RoleVisibilityChangedEvent( context, byOperator, oldGroup, newGroup )
			: new GroupVisibilityChangedEvent( context, byOperator, oldGroup, newGroup );
	}
	
	/** Creates a {@link GroupNameChangedEvent} or a {@link RoleNameChangedEvent} depending on the 
	 * last parameter.
	 * 
	 *  @see Group#isRole() 
	 */
	public static GroupNameChangedEvent createGroupNameChangedEvent(
			AppContext context, 
			Operator byOperator,
			Group oldGroup,
			Group newGroup )
	{
		// As above, the new group decides between the group and the role variant.
		return ( newGroup.isRole() )
			? new RoleNameChangedEvent( context, byOperator, oldGroup, newGroup )
			: new GroupNameChangedEvent( context, byOperator, oldGroup, newGroup );
	}
	
	/** Creates a {@link GroupVisibilityPMAddedEvent} or a {@link RoleVisibilityPMAddedEvent}
	 * depending on the {@link Group#isRole() role} of the group given.
	 * 
	 *  @see Group#isRole() 
	 */
	public static GroupVisibilityPMAddedEvent createGroupVisibilityPMAddedEvent(
			AppContext context, 
			Operator byOperator,
			Group group,
			User pm )
	{
		// pm is passed through unchecked; only the group's role flag selects the variant.
		return ( group.isRole() )
			? new RoleVisibilityPMAddedEvent( context, byOperator, group, pm )
			: new GroupVisibilityPMAddedEvent( context, byOperator, group, pm );
	}

	/** Creates a {@link GroupVisibilityPMRemovedEvent} or a {@link RoleVisibilityPMRemovedEvent}
	 * depending on the {@link Group#isRole() role} of the group given.
	 * 
	 *  @see Group#isRole() 
	 */
	public static GroupVisibilityPMRemovedEvent createGroupVisibilityPMRemovedEvent(
			AppContext context, 
			Operator byOperator,
			Group group,
			User pm )
	{
		return ( group.isRole() )
			? new RoleVisibilityPMRemovedEvent( context, byOperator, group, pm )
			: new GroupVisibilityPMRemovedEvent( context, byOperator, group, pm );
	}
	
	/** Creates a {@link GroupManagerAddedEvent} if isGroupManager is true or a 
	 * {@link GroupManagerRemovedEvent} otherwise.
	 */
	public static GroupManagerChangedEvent createGroupManagerChangedEvent(
			AppContext context, 
			Operator changedByOperator,
			Group groupOfGM,
			User user,
			boolean isGroupManager )
	{
		// Never checks isRole. The event constructors take the user before the group, the reverse
		// of this method's parameter order.
		return ( isGroupManager )
			? new GroupManagerAddedEvent( context, changedByOperator, user, groupOfGM )
			: new GroupManagerRemovedEvent( context, changedByOperator, user, groupOfGM );
	}
	
	public static GroupDeletedEvent createGroupDeletedEvent(
			AppContext context, 
			Operator byOperator,
			Group deletedGroup )
	{
		return ( deletedGroup.isRole() )
			? new RoleDeletedEvent( context, byOperator, deletedGroup )
			: new GroupDeletedEvent( context, byOperator, deletedGroup );
	}
}
