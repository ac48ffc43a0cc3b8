/*
 * Fixes the project view to null and otherwise keeps every rule of DiscussionPermissions
 * unchanged.
 */
package com.dorviza.webcenter.discussions;

/**
 * The permissions on a thread in no project: its one context shows to everyone, and no project
 * manager chooses its participants.
 */
public class DiscussionPermissionsGlobal extends DiscussionPermissions {

    public DiscussionPermissionsGlobal(DiscussionPermissionManager manager, DiscussionThread thread) {
        super(manager, thread, null);
    }
}
