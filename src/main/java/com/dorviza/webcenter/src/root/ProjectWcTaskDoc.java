/*
 * Immutable, serializable link that carries only the id of its task; ProjectWcTaskMgrDB builds one
 * per linked task.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A document version linked to a task.
 */
public class ProjectWcTaskDoc implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String taskID;

    public ProjectWcTaskDoc(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }
}
