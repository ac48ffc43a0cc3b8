/*
 * Answers manager and membership questions for one project, asking the shared manager for project
 * data and group memberships. The first isMember call loads direct and group members into this
 * object, and later calls reuse them.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.Project;

import java.util.HashSet;
import java.util.Set;

/**
 * Who belongs to one project: its manager (a user, or the members of a group) and its members
 * (users, or the members of groups), loaded once.
 */
public class ProjectPermissions {

    private final DiscussionPermissionManager manager;
    private final String projectId;
    /**
     * Null until the first isMember call; a non-null value marks both member sets as loaded.
     */
    private Set<String> memberUserIds;
    private final Set<String> memberGroupIds = new HashSet<>();

    public ProjectPermissions(DiscussionPermissionManager manager, String projectId) {
        this.manager = manager;
        this.projectId = projectId;
    }

    public boolean isProjectManager(String userId) throws Exception {
        Project project = manager.getProjectData(projectId);
        // A missing project has no manager, and a manager group counts only when the project names
        // one.
        return project != null && (userId.equals(project.getPmUserID())
                || project.getPmGroupID() != null && manager.getMembersForGroup(project.getPmGroupID()).contains(userId));
    }

    public boolean isMember(String userId) throws Exception {
        if (memberUserIds == null) {
            memberUserIds = new HashSet<>();
            manager.projectMgrDB.loadMembers(manager.getAppContext(), projectId, memberUserIds, memberGroupIds);
        }
        // A project manager counts as a member even when not listed.
        if (memberUserIds.contains(userId) || isProjectManager(userId)) {
            return true;
        }
        for (String groupId : manager.getGroupsForUser(userId)) {
            if (memberGroupIds.contains(groupId)) {
                return true;
            }
        }
        return false;
    }
}
