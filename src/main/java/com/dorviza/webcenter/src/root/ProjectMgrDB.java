package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Lists of projects.
 */
public class ProjectMgrDB {

    /**
     * Adds the projects that are not deleted and meet every criterion. The one criterion known
     * is category 10 (projects), field 6: the project's location is the value; others are refused.
     */
    public void loadList(AppContext ctx, Vector<Project> out, Vector<Criteria> filterList) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT OBJECT_ID FROM WEBCENTER.WC_PROJECT WHERE DELETED = FALSE");
        for (Criteria criteria : filterList) {
            if (criteria.getCategory() != 10 || criteria.getField() != 6) {
                throw new IllegalArgumentException("Unknown project criteria " + criteria.getCategory() + "/" + criteria.getField());
            }
            sql.append(" AND LOCATION_ID = ?");
        }
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql + " ORDER BY OBJECT_ID")) {
            for (int i = 0; i < filterList.size(); i++) {
                stmt.setString(i + 1, filterList.get(i).getFromValue());
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Project project = new Project();
                    project.setObjectID(rs.getString(1));
                    out.add(project);
                }
            }
        }
    }
}
