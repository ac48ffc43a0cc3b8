/*
 * Reads a task's specification values. When the caller gives no category, it takes the category
 * from the task type's WC_TASK_TYPE_SPEC row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The specifications of the project tasks: a task's values of the attributes of its task type's
 * specification category.
 */
public class ProjectWcTaskSpecificationMgrDB {

    /**
     * @param categoryID the category whose attributes are given; null for the task type's
     * @return the task's values of each attribute of the category
     */
    public Vector<AttributeValueView> loadAttributesViewByTask(AppContext ctx, String projectID, String taskID, String taskTypeID,
            String categoryID) throws SQLException {
        if (categoryID == null) {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "SELECT CATEGORY_ID FROM WEBCENTER.WC_TASK_TYPE_SPEC WHERE TASK_TYPE_ID = ?")) {
                stmt.setString(1, taskTypeID);
                try (ResultSet rs = stmt.executeQuery()) {
                    // Only the first spec row counts. A task type with none leaves the category
                    // null, and that null is what AttributeDB.loadValues receives.
                    categoryID = rs.next() ? rs.getString(1) : null;
                }
            }
        }
        // Values are read from WC_TASK_SPEC_VALUE for the task id, with AttributeValueView::new as
        // the factory.
        return new AttributeDB().loadValues(ctx, "WC_TASK_SPEC_VALUE", taskID, categoryID, AttributeValueView::new);
    }
}
