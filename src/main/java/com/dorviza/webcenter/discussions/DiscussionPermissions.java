/*
 * Answers what users may do with one thread. It combines the manager's admin check, the thread's
 * owner, the participant ids held here and the project permissions of each thread context.
 * Participant ids arrive through setParticipants, which replaces them and marks them loaded, and
 * canAccess asks the manager to load them before reading the set. Subclasses fix the project view
 * or, for tasks, add a write check.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What users may do with one thread, seen from one project (null: from all the projects of its
 * contexts). An administrator may do everything; the owner and the participants see the thread and
 * write in it; the owner and the managers of its projects choose the participants; a context shows
 * to the members of its project.
 */
public class DiscussionPermissions {

    final DiscussionPermissionManager manager;
    DiscussionThread thread;
    final String projectId;
    /**
     * Set only by setParticipants; it stays false until participants have been supplied once, even
     * as an empty or null list.
     */
    boolean didLoadParticipants;
    private final Set<String> participantIds = new HashSet<>();

    public DiscussionPermissions(DiscussionPermissionManager manager, DiscussionThread thread, String projectId) {
        this.manager = manager;
        this.thread = thread;
        this.projectId = projectId;
    }

    /**
     * @param includeMetaData whether the participants were loaded in full; they then serve the
     * manager's participant lookups too
     */
    void setParticipants(List<DiscussionParticipant> participants, boolean includeMetaData) {
        // Clearing first makes each call a full replacement, not a merge; a null list leaves the
        // set empty but still counts as loaded.
        participantIds.clear();
        if (participants != null) {
            for (DiscussionParticipant participant : participants) {
                participantIds.add(participant.getUserID());
                if (includeMetaData) {
                    // Only full loads feed the manager's user cache.
                    manager.getUserCache().put(participant.getUserID(), participant);
                }
            }
        }
        didLoadParticipants = true;
    }

    /** @return whether the user sees the thread */
    public boolean canAccess(String userId) throws Exception {
        // Admins and the owner pass without any participant load being asked for.
        if (manager.isAdmin(userId) || userId.equals(thread.getOwnerID())) {
            return true;
        }
        manager.loadParticipants(this, false);
        return participantIds.contains(userId);
    }

    /** @return whether one of the thread's contexts in the project shows to the user */
    public boolean canUserAccessContext(String userId) throws Exception {
        if (manager.isAdmin(userId)) {
            return true;
        }
        // Returns true on the first context that grants access; a context with no project lets
        // everyone in through DiscussionContextPermissions.
        for (DiscussionThreadContext context : manager.getThreadContextList(thread, projectId)) {
            if (manager.getPermissionsForContext(context).canAccess(userId)) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the session's user may add or remove the thread's participants */
    public boolean canModifyParticipants(String userIdentity) throws Exception {
        // The argument is a session identity that EjbSetup.validateUser turns into a user id, not
        // a user id itself.
        String userId = EjbSetup.validateUser(userIdentity).getUserId();
        if (manager.isAdmin(userId) || userId.equals(thread.getOwnerID())) {
            return true;
        }
        for (DiscussionThreadContext context : manager.getThreadContextList(thread, projectId)) {
            // Contexts with no project are skipped, so a global context never makes anyone a
            // manager.
            if (context.getProjectId() != null && manager.getProjectPermission(context.getProjectId()).isProjectManager(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Refuses the session's user who may not write in the thread. */
    public void validateAddMessagePermission(String userIdentity) throws Exception {
        // Writing uses the same rule as seeing the thread: admin, owner or participant.
        if (!canAccess(EjbSetup.validateUser(userIdentity).getUserId())) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only the thread's participants can add messages");
        }
    }
}
