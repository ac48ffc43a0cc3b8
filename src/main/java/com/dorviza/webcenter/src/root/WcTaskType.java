/*
 * Holds one setting of a task type, whether discussions are enabled; its setter is
 * package-private, so WcTaskTypeDB fills it and other code only reads it.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A type of task.
 */
public class WcTaskType implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean discussionsEnabled;

    /** @return whether threads may be started on the tasks of this type */
    public boolean isDiscussionsEnabled() {
        return discussionsEnabled;
    }

    void setDiscussionsEnabled(boolean discussionsEnabled) {
        this.discussionsEnabled = discussionsEnabled;
    }
}
