/*
 * Serializable holder of a project task's id, name, project, task type and creator ids.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A task of a project.
 */
public class ProjectWcTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private String creatorID;
    private String creatorDelegateID;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(String creatorID) {
        this.creatorID = creatorID;
    }

    public String getCreatorDelegateID() {
        return creatorDelegateID;
    }

    public void setCreatorDelegateID(String creatorDelegateID) {
        this.creatorDelegateID = creatorDelegateID;
    }

    /**
     * Project and task type have getters but no setters, so they are set only through load.
     */
    private String projectID;
    private String taskTypeID;

    public String getProjectID() {
        return projectID;
    }

    public String getTaskTypeID() {
        return taskTypeID;
    }

    /**
     * Called by ProjectWcTaskDB.load with a row's values. It leaves the creator and delegate ids
     * as they were, since only their own setters change them.
     */
    void load(String objectID, String name, String projectID, String taskTypeID) {
        this.objectID = objectID;
        this.name = name;
        this.projectID = projectID;
        this.taskTypeID = taskTypeID;
    }
}
