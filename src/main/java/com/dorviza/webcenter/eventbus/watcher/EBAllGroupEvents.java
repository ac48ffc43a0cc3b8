/*
 * Group and role callbacks, one abstract method per event class, covering creation, visibility,
 * renaming, PM visibility, membership, managers, conversion and deletion. Every method is abstract
 * here, so a class implementing this interface directly must supply all seventeen, while
 * EBDefaultGroupEvent supplies empty bodies instead. Each parameter type is distinct, so the event
 * class alone tells which callback applies.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMRemovedEvent;

/**
 * The callbacks of the group events, one per event type.
 */
public interface EBAllGroupEvents {

    void onGroupCreatedEvent(GroupCreatedEvent event);

    void onRoleCreatedEvent(RoleCreatedEvent event);

    void onGroupVisibilityChangedEvent(GroupVisibilityChangedEvent event);

    void onRoleVisibilityChangedEvent(RoleVisibilityChangedEvent event);

    void onGroupNameChangedEvent(GroupNameChangedEvent event);

    void onRoleNameChangedEvent(RoleNameChangedEvent event);

    /**
     * The PM visibility callbacks come as group and role pairs, added and removed, four in all.
     */
    void onGroupVisibilityPMAddedEvent(GroupVisibilityPMAddedEvent event);

    void onRoleVisibilityPMAddedEvent(RoleVisibilityPMAddedEvent event);

    void onGroupVisibilityPMRemovedEvent(GroupVisibilityPMRemovedEvent event);

    void onRoleVisibilityPMRemovedEvent(RoleVisibilityPMRemovedEvent event);

    /**
     * The parameter class is GroupUserMemberAdded, without the Event suffix that the method name
     * carries, so search by that class name when tracing callers.
     */
    void onGroupUserMemberAddedEvent(GroupUserMemberAdded event);

    /**
     * Same naming as above: the parameter is GroupUserMemberRemoved.
     */
    void onGroupUserMemberRemovedEvent(GroupUserMemberRemoved event);

    void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event);

    void onGroupManagerAddedEvent(GroupManagerAddedEvent event);

    void onGroupManagerRemovedEvent(GroupManagerRemovedEvent event);

    /**
     * Group and role deletion are separate callbacks, so a watcher that tracks both must implement
     * both.
     */
    void onGroupDeletedEvent(GroupDeletedEvent event);

    void onRoleDeletedEvent(RoleDeletedEvent event);
}
