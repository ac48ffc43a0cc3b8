/*
 * Holds the users and groups a role is assigned to, in two collections that start empty and are
 * filled by callers through the getters.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Who a role is assigned to in a project: users, and groups.
 */
public class RoleAssignmentDataView implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A group that the role is assigned to. */
    public static class GroupRoleAssignmentView implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Wraps the group only and adds no data of its own.
         */
        private final Group group;

        public GroupRoleAssignmentView(Group group) {
            this.group = group;
        }

        public Group getGroup() {
            return group;
        }
    }

    private final Collection<User> assignedUsers = new ArrayList<>();
    private final Collection<GroupRoleAssignmentView> assignedGroupRoleAssignmentViews = new ArrayList<>();

    /**
     * Returns the live collection, kept in insertion order, so adding to it changes this view.
     */
    public Collection<User> getAssignedUsers() {
        return assignedUsers;
    }

    public Collection<GroupRoleAssignmentView> getAssignedGroupRoleAssignmentViews() {
        return assignedGroupRoleAssignmentViews;
    }
}
