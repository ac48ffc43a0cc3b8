package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A project.
 */
public class Project implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String statusID;
    private Timestamp dueDate;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getStatusID() {
        return statusID;
    }

    public void setStatusID(String statusID) {
        this.statusID = statusID;
    }

    public Timestamp getDueDate() {
        return dueDate;
    }

    public void setDueDate(Timestamp dueDate) {
        this.dueDate = dueDate;
    }
}
