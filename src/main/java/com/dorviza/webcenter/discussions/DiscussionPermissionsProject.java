/*
 * Adds nothing to DiscussionPermissions; the subtype only marks a project thread and passes its
 * project view through.
 */
package com.dorviza.webcenter.discussions;

/**
 * The permissions on a thread about a project: its contexts are those of the project.
 */
public class DiscussionPermissionsProject extends DiscussionPermissions {

    public DiscussionPermissionsProject(DiscussionPermissionManager manager, DiscussionThread thread, String projectId) {
        super(manager, thread, projectId);
    }
}
