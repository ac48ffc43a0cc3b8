/*
 * Abstract base for events that record a change to a project member's permissions. It holds the
 * old and new Permission objects, plus a map of their differences computed once at construction,
 * plus an optional folder and role attached later through setters. Callers that know only the new
 * permissions get a shared default as the old value.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public abstract class MemberPermissionsChangedEvent extends ProjectEvent {
    private static final long serialVersionUID = 1L;
    /**
     * A single instance shared by every event built through the shorter constructor, so
     * getOldPermissions returns this same object for all of them. Altering it would change the old
     * value of each of those events.
     */
    protected static final Permission defaultPermissions = new Permission();

    static {
        // Runs once when the class loads, before any constructor can use the default, so the
        // default always has view set to true.
        defaultPermissions.setView(true);
    }

    // default values we use always for oldPermissions such that we can as well only send the newPermissions

    @Mandatory
    private Permission oldPermissions;

    @Mandatory
    private Permission newPermissions;

    @Optional
    private Folder folder;

    @Optional
    private Group role;

    @Mandatory
    private Map<String, Boolean> permissionDifferences;

    /**
     * Delegates to the full constructor, so the difference map is computed against the
     * view-enabled default.
     */
    public MemberPermissionsChangedEvent(AppContext context, Operator operator, String projectId, Permission newPermissions) {
        this(context, operator, projectId, defaultPermissions, newPermissions);
    }

    public MemberPermissionsChangedEvent(AppContext context, Operator operator, String projectId, Permission oldPermissions, Permission newPermissions) {
        super(context, operator, projectId, "00001_0000000028");
        this.oldPermissions = oldPermissions;
        this.newPermissions = newPermissions;
        // Computed here once both fields are set, and handed back as is by
        // getPermissionDifferences.
        this.permissionDifferences = Permission.getPermissionDifferences(oldPermissions, newPermissions);
    }

    public Folder getFolder() {
        return folder;
    }

    /**
     * Folder and role are optional and are not set by either constructor, so they stay null unless
     * their setters are called.
     */
    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public Permission getOldPermissions() {
        return oldPermissions;
    }

    public Permission getNewPermissions() {
        return newPermissions;
    }

    public void setRole(Group role) {
        this.role = role;
    }

    public Group getRole() {
        return role;
    }

    public Map<String, Boolean> getPermissionDifferences() {
        return permissionDifferences;
    }

}
