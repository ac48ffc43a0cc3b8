package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A project: the documents of one job, in folders, with the attribute values of its category.
 */
public class Project implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String encodedThumbnailUrl;
    private String attributeCategoryID;
    private String statusID;
    private Timestamp dueDate;
    private String name;
    private String managerID;
    private boolean groupPM;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    /** @return the name of the project's thumbnail file in the thumbnail folder */
    public String getEncodedThumbnailUrl() {
        return encodedThumbnailUrl;
    }

    void setEncodedThumbnailUrl(String encodedThumbnailUrl) {
        this.encodedThumbnailUrl = encodedThumbnailUrl;
    }

    public String getAttributeCategoryID() {
        return attributeCategoryID;
    }

    void setAttributeCategoryID(String attributeCategoryID) {
        this.attributeCategoryID = attributeCategoryID;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the project manager: a user, or a group when isGroupPM */
    public String getManagerID() {
        return managerID;
    }

    public boolean isGroupPM() {
        return groupPM;
    }

    void setManager(String managerID, boolean groupPM) {
        this.managerID = managerID;
        this.groupPM = groupPM;
    }
}
