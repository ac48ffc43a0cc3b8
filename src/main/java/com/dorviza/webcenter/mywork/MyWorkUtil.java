/*
 * Base of the to-do list writers: a subclass turns the approvals, tasks and page list counts into
 * one string, in the order mergedIndex gives. The two flags are fixed at construction and read by
 * subclasses. MyWorkXMLUtil hands them on to MyWorkJSONUtil.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Writes a to-do list as text.
 */
public abstract class MyWorkUtil {

    /**
     * Fixed for the writer's life and read by subclasses. In mergedIndex, an entry (1, 0) names
     * approvals.get(0), and (2, 3) names the fourth task in the pair's vector.
     */
    protected final boolean hasApprovals;
    protected final boolean hasTasks;

    protected MyWorkUtil(boolean hasApprovals, boolean hasTasks) {
        this.hasApprovals = hasApprovals;
        this.hasTasks = hasTasks;
    }

    /**
     * @param pageListInfo per page list version, each approver's page counts (group approver?,
     * approver id, counts)
     * @param mergedIndex the list's order: each entry the kind (1 approval, 2 task) and the index
     * in its list
     */
    public abstract String getAsString(Map<String, List<Triplet<Boolean, String, Properties>>> pageListInfo,
            Vector<User> docOwners, List<UserToDoView> approvals, Pair<Integer, Vector<ProjectWcTaskView>> tasks,
            List<Pair<Short, Integer>> mergedIndex, boolean includeRootTag, ValueData globalOptions)
            throws WebCenterRemoteException;
}
