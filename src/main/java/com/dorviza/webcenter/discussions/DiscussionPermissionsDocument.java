/*
 * Adds nothing to DiscussionPermissions; the subtype only marks a document thread and passes its
 * project view through.
 */
package com.dorviza.webcenter.discussions;

/**
 * The permissions on a thread about a document: its contexts are those of the document.
 */
public class DiscussionPermissionsDocument extends DiscussionPermissions {

    public DiscussionPermissionsDocument(DiscussionPermissionManager manager, DiscussionThread thread, String projectId) {
        super(manager, thread, projectId);
    }
}
