/*
 * Decides access to a single thread context by asking the shared permission manager for its
 * project's membership.
 */
package com.dorviza.webcenter.discussions;

/**
 * Who may reach one context of a thread: the members of its project; a context in no project is
 * open to everyone.
 */
public class DiscussionContextPermissions {

    private final DiscussionPermissionManager manager;
    private final DiscussionThreadContext context;

    public DiscussionContextPermissions(DiscussionPermissionManager manager, DiscussionThreadContext context) {
        this.manager = manager;
        this.context = context;
    }

    public boolean canAccess(String userId) throws Exception {
        // A null project short-circuits the check, so global contexts never trigger a project
        // lookup.
        return context.getProjectId() == null || manager.getProjectPermission(context.getProjectId()).isMember(userId);
    }
}
