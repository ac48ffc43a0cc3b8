/*
 * Loads project documents and the view-permission rows of project documents.
 * loadByProjectIdAndName runs directly and fills a ProjectDoc. The two permission loaders wrap
 * their work in FetchHandler.fetch and run one SqlRows query per project-document id, appending
 * rows in the set's iteration order.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.ProjDocGroupVPermView;
import com.dorviza.webcenter.src.root.view.ProjDocUserVPermView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.SqlRows;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The documents of the projects.
 */
public class ProjectDocDB {

    /**
     * Fills the project's document of the name, with its latest version; none are deleted.
     *
     * @return false when there is none
     */
    public boolean loadByProjectIdAndName(AppContext ctx, String projectID, String docName, ProjectDoc projectDoc) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT d.OBJECT_ID, v.OBJECT_ID FROM WEBCENTER.WC_DOCUMENT d"
                + " JOIN WEBCENTER.WC_DOC_VERSION v ON v.DOCUMENT_ID = d.OBJECT_ID WHERE d.PROJECT_ID = ? AND d.NAME = ?"
                + " AND d.DELETED = FALSE AND v.DELETED = FALSE ORDER BY v.VERSION_NUMBER DESC LIMIT 1")) {
            stmt.setString(1, projectID);
            stmt.setString(2, docName);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    return false;
                }
                // Only the document and version ids are set; the project and folder keep whatever
                // the caller had.
                projectDoc.loaded(rs.getString(1), rs.getString(2));
                return true;
            }
        }
    }

    /**
     * @param onlyViewable only the rows that grant view permission
     * @return the groups' rows of the documents
     */
    public FetchResult<List<ProjDocGroupVPermView>> loadVPermGroupsByProjDocIds(FetchHandler fh, AppContext ctx,
            Set<String> projDocIds, boolean onlyViewable) {
        return fh.fetch(() -> {
            List<ProjDocGroupVPermView> out = new ArrayList<>();
            for (String id : projDocIds) {
                for (Object[] row : SqlRows.query(ctx, "SELECT GROUP_ID, VIEW_PERMISSION FROM WEBCENTER.WC_PROJDOC_GROUP_PERM"
                        + " WHERE PROJDOC_ID = ? AND (VIEW_PERMISSION OR ? = FALSE) ORDER BY GROUP_ID", id, onlyViewable)) {
                    // The view carries only the group and the flag, not the project-document id.
                    // Rows follow the loop's id order and are sorted by group within each id.
                    out.add(new ProjDocGroupVPermView((String) row[0], (Boolean) row[1]));
                }
            }
            return out;
        });
    }

    /**
     * @param withRoleRows also the rows that come from a role
     * @return the users' rows of the documents
     */
    public FetchResult<List<ProjDocUserVPermView>> loadVPermUsersByProjDocIds(FetchHandler fh, AppContext ctx,
            Set<String> projDocIds, boolean withRoleRows) {
        return fh.fetch(() -> {
            List<ProjDocUserVPermView> out = new ArrayList<>();
            for (String id : projDocIds) {
                for (Object[] row : SqlRows.query(ctx, "SELECT USER_ID, VIEW_PERMISSION, ROLE_ID FROM WEBCENTER.WC_PROJDOC_USER_PERM"
                        + " WHERE PROJDOC_ID = ? AND (ROLE_ID IS NULL OR ? = TRUE) ORDER BY USER_ID", id, withRoleRows)) {
                    // ROLE_ID is passed as it is, so it is null for the rows that do not come from
                    // a role.
                    out.add(new ProjDocUserVPermView((String) row[0], (Boolean) row[1], (String) row[2]));
                }
            }
            return out;
        });
    }
}
