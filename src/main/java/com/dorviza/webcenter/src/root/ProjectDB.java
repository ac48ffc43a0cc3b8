/*
 * Reads projects and their attribute values. load fills a Project from one non-deleted row, and
 * the FetchHandler overload wraps it and turns a missing row into null. findIdByName and
 * findByName look projects up by name. Attribute values come from AttributeDB over
 * WC_PROJECT_ATTR_VALUE. loadAttributeViewByCategory drops the empty ones, and when no category is
 * given it first loads the project to find its own.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The project table and the projects' attribute values.
 */
public class ProjectDB {

    /**
     * Fills the project from the row of the id; it stays empty when there is none.
     *
     * @return whether there is a row
     */
    public boolean load(AppContext ctx, String id, Project project) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT ENCODED_THUMBNAIL_URL, ATTRIBUTE_CATEGORY_ID, NAME, DESCRIPTION, STATUS_ID, TEMPLATE, PM_USER_ID, PM_GROUP_ID FROM WEBCENTER.WC_PROJECT"
                        + " WHERE OBJECT_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                // Without a row the project is left untouched, including its object id, which the
                // FetchHandler overload relies on.
                if (rs.next()) {
                    // The id is taken from the argument, not from a column.
                    project.setObjectID(id);
                    project.setEncodedThumbnailUrl(rs.getString(1));
                    project.setAttributeCategoryID(rs.getString(2));
                    project.loaded(rs.getString(3), rs.getString(4));
                    project.setStatusID(rs.getString(5));
                    // A NULL TEMPLATE column reads as false through getBoolean.
                    project.loadManagement(rs.getBoolean(6), rs.getString(7), rs.getString(8));
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Adds the project's attributes of the category (null for the project's own) that hold a value.
     */
    public void loadAttributeViewByCategory(AppContext ctx, String projectID, Vector<AttributeValueView> out, String categoryID)
            throws SQLException {
        // When the project is missing or deleted, the category stays null and that null is passed
        // on to loadAttributes.
        if (categoryID == null) {
            Project project = new Project();
            load(ctx, projectID, project);
            categoryID = project.getAttributeCategoryID();
        }
        for (ProjectAttribute value : loadAttributes(ctx, projectID, categoryID)) {
            // Values the view reports as empty under isEmptyValue(false) are skipped, so out gains
            // only attributes that hold a value.
            if (!value.isEmptyValue(false)) {
                out.add(value);
            }
        }
    }

    /**
     * @return the id of the project of the name that is not deleted, or null when there is none
     */
    public String findIdByName(AppContext ctx, String name) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT OBJECT_ID FROM WEBCENTER.WC_PROJECT WHERE NAME = ? AND DELETED = FALSE ORDER BY OBJECT_ID")) {
            stmt.setString(1, name);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Fills the project of the name that is not deleted with its id.
     *
     * @return false when there is none
     */
    public boolean findByName(AppContext ctx, String name, Project project) throws SQLException {
        // The id is overwritten even with null, so a Project reused from an earlier lookup loses
        // its old id when the name is not found.
        project.setObjectID(findIdByName(ctx, name));
        return project.getObjectID() != null;
    }

    /**
     * @return the project's values of each attribute of the category
     */
    public Vector<ProjectAttribute> loadAttributes(AppContext ctx, String projectID, String categoryID) throws SQLException {
        // ProjectAttribute::new makes each value row into the project's own attribute type.
        return new AttributeDB().loadValues(ctx, "WC_PROJECT_ATTR_VALUE", projectID, categoryID, ProjectAttribute::new);
    }

    /** @return the project of the id, or null when there is none */
    public FetchResult<Project> load(FetchHandler fh, AppContext ctx, String id) {
        return fh.fetch(() -> {
            Project project = new Project();
            load(ctx, id, project);
            // A null object id marks the no-row case, because load sets the id only on a hit.
            return project.getObjectID() == null ? null : project;
        });
    }
}
