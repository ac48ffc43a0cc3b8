package com.dorviza.webcenter.src.root;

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
     * Adds the projects that hold the document, templates included: its own and those it is
     * placed in.
     */
    public void loadProjectsUsingDocument(AppContext ctx, String docID, Vector<Project> out) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT P.OBJECT_ID FROM WEBCENTER.WC_PROJECT P"
                + " WHERE P.DELETED = FALSE AND P.OBJECT_ID IN (SELECT PROJECT_ID FROM WEBCENTER.WC_DOCUMENT WHERE OBJECT_ID = ?1"
                + " AND DELETED = FALSE UNION SELECT PROJECT_ID FROM WEBCENTER.WC_PROJECT_DOC WHERE DOCUMENT_ID = ?1)")) {
            stmt.setString(1, docID);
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
