/*
 * Empty default bodies for every EBAllGroupEvents callback, so an implementor overrides only the
 * events it cares about and ignores the rest silently. The defaults neither read the event nor
 * throw, so a null event passes through unnoticed. A callback added to EBAllGroupEvents without a
 * default here forces every implementor of this interface to supply it.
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
 * No-op defaults for all group events, so implementors only override the events they need.
 */
public interface EBDefaultGroupEvent extends EBAllGroupEvents {

    /**
     * Each default returns at once and leaves the event unread, so calling the default from an
     * override adds nothing.
     */
    default void onGroupCreatedEvent(GroupCreatedEvent event) {
    }

    default void onRoleCreatedEvent(RoleCreatedEvent event) {
    }

    default void onGroupVisibilityChangedEvent(GroupVisibilityChangedEvent event) {
    }

    default void onRoleVisibilityChangedEvent(RoleVisibilityChangedEvent event) {
    }

    default void onGroupNameChangedEvent(GroupNameChangedEvent event) {
    }

    default void onRoleNameChangedEvent(RoleNameChangedEvent event) {
    }

    /**
     * The PM visibility defaults cover group and role, added and removed.
     */
    default void onGroupVisibilityPMAddedEvent(GroupVisibilityPMAddedEvent event) {
    }

    default void onRoleVisibilityPMAddedEvent(RoleVisibilityPMAddedEvent event) {
    }

    default void onGroupVisibilityPMRemovedEvent(GroupVisibilityPMRemovedEvent event) {
    }

    default void onRoleVisibilityPMRemovedEvent(RoleVisibilityPMRemovedEvent event) {
    }

    /**
     * Takes GroupUserMemberAdded, whose class name lacks the Event suffix that the method name
     * carries.
     */
    default void onGroupUserMemberAddedEvent(GroupUserMemberAdded event) {
    }

    default void onGroupUserMemberRemovedEvent(GroupUserMemberRemoved event) {
    }

    default void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event) {
    }

    default void onGroupManagerAddedEvent(GroupManagerAddedEvent event) {
    }

    default void onGroupManagerRemovedEvent(GroupManagerRemovedEvent event) {
    }

    /**
     * The deletion defaults are empty too, so a watcher that does not override them sees no
     * deletions.
     */
    default void onGroupDeletedEvent(GroupDeletedEvent event) {
    }

    /**
     * This is the last of the seventeen defaults, one for each callback in EBAllGroupEvents.
     */
    default void onRoleDeletedEvent(RoleDeletedEvent event) {
    }
}
