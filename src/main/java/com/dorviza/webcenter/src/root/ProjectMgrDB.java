/*
 * Reads lists of non-deleted projects, and project membership. Every project list goes through the
 * private load with the COLUMNS select, which fills the name, description, status and management
 * fields but not the thumbnail, category or due date. load binds parameters by position through
 * setObject. Results are appended to the caller's Vector, ordered by project name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

/**
 * Lists of projects, and their members.
 */
public class ProjectMgrDB {

    /**
     * load reads these seven columns by position, so adding or reordering one means changing load
     * too.
     */
    private static final String COLUMNS = "SELECT P.OBJECT_ID, P.NAME, P.DESCRIPTION, P.STATUS_ID, P.TEMPLATE, P.PM_USER_ID,"
            + " P.PM_GROUP_ID FROM WEBCENTER.WC_PROJECT P";

    /**
     * Adds the projects of the ids that are not deleted.
     */
    public void loadProjectsWithIds(AppContext ctx, Vector<String> ids, Vector<Project> out) throws SQLException {
        load(ctx, COLUMNS + " WHERE P.DELETED = FALSE AND P.OBJECT_ID = ANY(?) ORDER BY P.NAME", out,
                ctx.getConnection().createArrayOf("VARCHAR", ids.toArray()));
    }

    /**
     * Adds the projects, templates included, that hold the document.
     */
    public void loadProjectsUsingDocument(AppContext ctx, String docID, Vector<Project> out) throws SQLException {
        // Behaves as includeTemplates set to true.
        loadProjectsUsingDocument(ctx, docID, out, true);
    }

    /**
     * Adds the projects of the ids that are not deleted, as loadProjectsWithIds.
     *
     * @return true once they are loaded
     */
    public boolean loadListByIDs(AppContext ctx, Vector<Project> out, Vector<String> ids) throws SQLException {
        loadProjectsWithIds(ctx, ids, out);
        // Always true; failures surface as SQLException instead.
        return true;
    }

    /**
     * Adds the projects that hold the document: its own and those it is placed in.
     */
    public void loadProjectsUsingDocument(AppContext ctx, String docID, Vector<Project> out, boolean includeTemplates)
            throws SQLException {
        load(ctx, COLUMNS + " WHERE P.DELETED = FALSE AND P.OBJECT_ID IN (SELECT PROJECT_ID FROM WEBCENTER.WC_DOCUMENT"
                + " WHERE OBJECT_ID = ?1 AND DELETED = FALSE UNION SELECT PROJECT_ID FROM WEBCENTER.WC_PROJECT_DOC WHERE DOCUMENT_ID = ?1)"
                + (includeTemplates ? "" : " AND P.TEMPLATE = FALSE") + " ORDER BY P.NAME", out, docID);
    }

    /**
     * Adds the project's member users and member groups.
     */
    public void loadMembers(AppContext ctx, String projectID, Collection<String> userIDs, Collection<String> groupIDs)
            throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT USER_ID, FALSE FROM WEBCENTER.WC_PROJECT_MEMBER WHERE PROJECT_ID = ?1"
                        + " UNION ALL SELECT GROUP_ID, TRUE FROM WEBCENTER.WC_PROJECT_GROUP_MEMBER WHERE PROJECT_ID = ?1")) {
            stmt.setString(1, projectID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    (rs.getBoolean(2) ? groupIDs : userIDs).add(rs.getString(1));
                }
            }
        }
    }

    /**
     * Adds the projects that are not deleted and meet every criterion. The one criterion known
     * is category 10 (projects), field 6: the project's location is the value; others are refused.
     */
    public void loadList(AppContext ctx, Vector<Project> out, Vector<Criteria> filterList) throws SQLException {
        StringBuilder sql = new StringBuilder(COLUMNS + " WHERE P.DELETED = FALSE");
        for (Criteria criteria : filterList) {
            // Any other category or field fails the whole call before a query runs. An empty
            // filterList lists every non-deleted project.
            if (criteria.getCategory() != 10 || criteria.getField() != 6) {
                throw new IllegalArgumentException("Unknown project criteria " + criteria.getCategory() + "/" + criteria.getField());
            }
            // Adds one placeholder per criterion, so the conditions all apply together. For
            // example, values "A" and "B" require LOCATION_ID to equal both, and no row is
            // returned.
            sql.append(" AND P.LOCATION_ID = ?");
        }
        // The from-values are bound in the same order as the placeholders appended above.
        load(ctx, sql + " ORDER BY P.NAME", out, filterList.stream().map(Criteria::getFromValue).toArray());
    }

    private static void load(AppContext ctx, String sql, Vector<Project> out, Object... values) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // setObject leaves the type to the driver: a String for ids, an Array for the
                // ANY(?) list.
                stmt.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Project project = new Project();
                    project.setObjectID(rs.getString(1));
                    project.loaded(rs.getString(2), rs.getString(3));
                    project.setStatusID(rs.getString(4));
                    // A NULL TEMPLATE column reads as false.
                    project.loadManagement(rs.getBoolean(5), rs.getString(6), rs.getString(7));
                    out.add(project);
                }
            }
        }
    }
}
