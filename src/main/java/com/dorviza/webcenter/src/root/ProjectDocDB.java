package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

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
                projectDoc.loaded(rs.getString(1), rs.getString(2));
                return true;
            }
        }
    }
}
