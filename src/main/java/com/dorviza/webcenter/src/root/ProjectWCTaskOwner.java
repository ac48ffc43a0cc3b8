/*
 * Holds a task owner resolved as a user or as a group or role, along with the role's assignees,
 * which ProjectWcTaskMgrDB fills in after loading the owner.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;

import java.io.Serializable;

/**
 * The owner of a task: a user, or a group or role; a role carries who it is assigned to in the
 * task's project.
 */
public class ProjectWCTaskOwner implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private User userOwner;
    private Group groupOwner;
    /**
     * Starts as an empty assignment set, so getOwnerRoleAssignmentData returns null only if the
     * setter was given null.
     */
    private RoleAssignmentDataView ownerRoleAssignmentData = new RoleAssignmentDataView();

    ProjectWCTaskOwner(User userOwner, Group groupOwner) {
        this.userOwner = userOwner;
        this.groupOwner = groupOwner;
    }

    public ProjectWCTaskOwner() {
    }

    public boolean isLoaded() {
        return userOwner != null || groupOwner != null;
    }

    public String getName() {
        // A group owner's name wins over a user owner's; with neither set, the name is null.
        return groupOwner != null ? groupOwner.getName() : userOwner == null ? null : userOwner.getName();
    }

    public User getUserOwner() {
        return userOwner;
    }

    public Group getGroupOwner() {
        return groupOwner;
    }

    public RoleAssignmentDataView getOwnerRoleAssignmentData() {
        return ownerRoleAssignmentData;
    }

    void setOwnerRoleAssignmentData(RoleAssignmentDataView ownerRoleAssignmentData) {
        this.ownerRoleAssignmentData = ownerRoleAssignmentData;
    }

    /** A copy whose role assignments can be set for the task alone. */
    @Override
    public ProjectWCTaskOwner clone() {
        try {
            // super.clone copies fields shallowly, so the copy shares the user, group and
            // assignment objects; only replacing the assignments through the setter keeps the
            // copy's apart from the original's.
            return (ProjectWCTaskOwner) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
