/*
 * Builds one display row for a task from a query result, copying the row's columns into final
 * fields in the constructor. The owner and the previous owner are not read from the row; they
 * start as empty objects and are replaced through their setters after construction.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A task as the to-do lists show it: the task row with its project, its type's icon and its
 * owners.
 */
public class ProjectWcTaskView implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String objectID;
    private final String name;
    private final String projectID;
    private final String projectName;
    private final String projectThumbnailURL;
    private final String taskTypeIcon;
    private final String statusID;
    private final String ownerID;
    private final boolean ownerRole;
    private final String previousOwnerID;
    private final Timestamp startedDate;
    private final Timestamp dueDate;
    /**
     * Starts as an empty owner rather than null, so getTaskOwner returns an object even when no
     * setter has run.
     */
    private ProjectWCTaskOwner taskOwner = new ProjectWCTaskOwner();
    private ProjectWCTaskOwner previousTaskOwner = new ProjectWCTaskOwner();

    /** Reads the row of the task query (ProjectWcTaskMgrDB). */
    public ProjectWcTaskView(ResultSet rs) throws SQLException {
        // Columns are read by label, so the query must return each of these names, aliased where
        // needed; a missing label throws SQLException and no view is built.
        objectID = rs.getString("OBJECT_ID");
        name = rs.getString("NAME");
        projectID = rs.getString("PROJECT_ID");
        projectName = rs.getString("PROJECT_NAME");
        projectThumbnailURL = rs.getString("PROJECT_THUMBNAIL");
        taskTypeIcon = rs.getString("TASK_TYPE_ICON");
        statusID = rs.getString("STATUS_ID");
        ownerID = rs.getString("OWNER_ID");
        // A SQL NULL reads as false here, while the string and timestamp columns read as null.
        ownerRole = rs.getBoolean("OWNER_IS_ROLE");
        previousOwnerID = rs.getString("PREVIOUS_OWNER_ID");
        startedDate = rs.getTimestamp("STARTED_DATE");
        dueDate = rs.getTimestamp("DUE_DATE");
    }

    public String getObjectID() {
        return objectID;
    }

    public String getName() {
        return name;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectThumbnailURL() {
        return projectThumbnailURL;
    }

    public String getTaskTypeIcon() {
        return taskTypeIcon;
    }

    public String getStatusID() {
        return statusID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public boolean isOwnerRole() {
        return ownerRole;
    }

    public String getPreviousOwnerID() {
        return previousOwnerID;
    }

    public Timestamp getStartedDate() {
        return startedDate;
    }

    public Timestamp getDueDate() {
        return dueDate;
    }

    public ProjectWCTaskOwner getTaskOwner() {
        return taskOwner;
    }

    public void setTaskOwner(ProjectWCTaskOwner taskOwner) {
        this.taskOwner = taskOwner;
    }

    public ProjectWCTaskOwner getPreviousTaskOwner() {
        return previousTaskOwner;
    }

    public void setPreviousTaskOwner(ProjectWCTaskOwner previousTaskOwner) {
        this.previousTaskOwner = previousTaskOwner;
    }
}
