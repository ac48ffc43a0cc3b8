/*
 * Declares the My Work operations. One call returns the whole to-do list as a string, two return
 * counts of open approvals and tasks, and one, deprecated, returns a task vector paired with an
 * Integer.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * My Work: what a user has to do, approvals and tasks.
 */
public interface MyWorkTM {

    String loadUserToDoListXML(String userIdentity, String userID, String indirectUserID, short sortingCode,
            short filterCode, boolean activeProjectsOnly, boolean includeCreatedTask, int maxItemsPerCategory,
            int interestedIn, boolean includeRootTags);

    /**
     * The two counts declare WebCenterRemoteException, while the two list calls declare no checked
     * exception.
     */
    int loadAmountOfToDoApprovals(String userIdentity, String approvalUserID, short filterCode, boolean onlyActiveProjects)
            throws WebCenterRemoteException;

    int loadProjectWCTasksTodoCount(String userIdentity, String ownerId, boolean include_created_tasks,
            boolean only_active_projects, int assignedToOption) throws WebCenterRemoteException;

    @Deprecated
    Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoSortedListForSDK(String UserIdentity, String ownerId,
            short sortingCode, short filterCode, boolean only_active_projects, int maxItems, boolean include_created_tasks);
}
