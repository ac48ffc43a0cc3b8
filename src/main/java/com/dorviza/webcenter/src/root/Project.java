/*
 * A project value holding name, description, thumbnail, category, status, due date and management
 * fields. ProjectDB and ProjectMgrDB fill it through the package-private loaded, loadManagement
 * and thumbnail/category setters, so code outside the package can change only status and due date.
 * The manager is either a user or a group, and getManagerID and isGroupPM choose between them the
 * same way.
 */
package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;

/**
 * A project: the documents of one job, in folders, with the attribute values of its category.
 */
public class Project extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String description;
    private String encodedThumbnailUrl;
    private String attributeCategoryID;
    private String statusID;
    /**
     * Neither loader reads a due date, so this stays null unless setDueDate is called.
     */
    private Timestamp dueDate;

    public String getDescription() {
        return description;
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

    /**
     * Writes the inherited name field together with the description, as one row's pair of columns.
     */
    void loaded(String name, String description) {
        this.name = name;
        this.description = description;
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

    /**
     * False until loadManagement sets it.
     */
    private boolean template;
    private String pmUserID;
    private String pmGroupID;

    public boolean isTemplate() {
        return template;
    }

    /** @return the user who manages the project, or null when a group does */
    public String getPmUserID() {
        return pmUserID;
    }

    /** @return the group whose members manage the project, or null when a user does */
    public String getPmGroupID() {
        return pmGroupID;
    }

    void loadManagement(boolean template, String pmUserID, String pmGroupID) {
        this.template = template;
        this.pmUserID = pmUserID;
        this.pmGroupID = pmGroupID;
    }

    /** @return the project manager: a user, or a group when isGroupPM */
    public String getManagerID() {
        // The user wins when both are set: user "u1" with group "g1" gives "u1", and both null
        // gives null.
        return pmUserID != null ? pmUserID : pmGroupID;
    }

    public boolean isGroupPM() {
        // True only for a group without a user. With both set this is false, which matches
        // getManagerID returning the user.
        return pmUserID == null && pmGroupID != null;
    }
}
