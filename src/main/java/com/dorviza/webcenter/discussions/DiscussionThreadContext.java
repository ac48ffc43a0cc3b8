/*
 * Immutable value for one place a thread appears; it copies the thread's id at construction
 * instead of keeping the thread. Equality and hashing use the thread id, project, document and
 * folder but leave out the project name and template flag, so two contexts that differ only in
 * those count as duplicates in sets.
 */
package com.dorviza.webcenter.discussions;

import java.io.Serializable;
import java.util.Objects;

/**
 * Where a thread shows: in a project (and for a document thread, the document and its folder
 * there); a global thread shows in no project.
 */
public class DiscussionThreadContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String threadID;
    private final String projectId;
    /** Kept for the lists that show the context. */
    private final String projectName;
    private final boolean projTemplate;
    private final String documentId;
    private final String folderId;

    public DiscussionThreadContext(DiscussionThread thread, String projectId, String projectName, boolean projTemplate,
            String documentId, String folderId) {
        // The thread should already hold its id; for a thread not yet loaded the thread id stored
        // here is null.
        this.threadID = thread.getObjectID();
        this.projectId = projectId;
        this.projectName = projectName;
        this.projTemplate = projTemplate;
        this.documentId = documentId;
        this.folderId = folderId;
    }

    public String getProjectId() {
        return projectId;
    }

    public boolean isProjTemplate() {
        return projTemplate;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null.
        if (!(other instanceof DiscussionThreadContext)) {
            return false;
        }
        DiscussionThreadContext that = (DiscussionThreadContext) other;
        return Objects.equals(threadID, that.threadID) && Objects.equals(projectId, that.projectId)
                && Objects.equals(documentId, that.documentId) && Objects.equals(folderId, that.folderId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(threadID, projectId, documentId, folderId);
    }
}
