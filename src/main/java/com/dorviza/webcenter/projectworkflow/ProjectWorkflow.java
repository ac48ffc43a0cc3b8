/*
 * Immutable, serialisable record of one project's workflow id and its completed-only sync flag, as
 * read from the project workflow table.
 */
package com.dorviza.webcenter.projectworkflow;

import java.io.Serializable;

/**
 * The workflow that a project follows, and whether it is synchronised only once completed.
 */
public class ProjectWorkflow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String projectID;
    private final String workflowID;
    private final boolean syncedOnCompletedProjectOnly;

    /**
     * Package-private, so only code in this package builds it, as ProjectWorkflowDB does from a
     * query row.
     */
    ProjectWorkflow(String projectID, String workflowID, boolean syncedOnCompletedProjectOnly) {
        this.projectID = projectID;
        this.workflowID = workflowID;
        this.syncedOnCompletedProjectOnly = syncedOnCompletedProjectOnly;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getWorkflowID() {
        return workflowID;
    }

    public boolean isSyncedOnCompletedProjectOnly() {
        return syncedOnCompletedProjectOnly;
    }
}
