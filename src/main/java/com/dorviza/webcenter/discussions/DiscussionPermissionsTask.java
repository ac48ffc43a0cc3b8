/*
 * Extends the base write check with a task-state check, which the manager answers for the thread's
 * context object id, the task.
 */
package com.dorviza.webcenter.discussions;

import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

/**
 * The permissions on a thread about a task: its context is the task's project, and no one writes
 * in it once the task is completed or its project is no longer active.
 */
public class DiscussionPermissionsTask extends DiscussionPermissions {

    public DiscussionPermissionsTask(DiscussionPermissionManager manager, DiscussionThread thread, String projectId) {
        super(manager, thread, projectId);
    }

    @Override
    public void validateAddMessagePermission(String userIdentity) throws Exception {
        // The participant check runs first, so an outsider is refused for lack of access even on a
        // completed task.
        super.validateAddMessagePermission(userIdentity);
        if (!manager.canModifyTaskDiscussions(thread.getContextObjID())) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Cannot add messages on a completed/readonly task");
        }
    }
}
