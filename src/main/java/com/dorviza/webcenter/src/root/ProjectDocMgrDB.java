package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The places of documents in projects.
 */
public class ProjectDocMgrDB {

    /**
     * Adds the document's places: in its own project and in those it is placed in.
     *
     * @param projectID the project whose places are given; null for every project
     */
    public void loadFoldersByDocument(AppContext ctx, String docID, String projectID, Vector<ProjectDoc> out) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT PROJECT_ID, FOLDER_ID FROM ("
                + "SELECT PROJECT_ID, FOLDER_ID FROM WEBCENTER.WC_DOCUMENT WHERE OBJECT_ID = ?1 AND DELETED = FALSE"
                + " UNION SELECT PROJECT_ID, FOLDER_ID FROM WEBCENTER.WC_PROJECT_DOC WHERE DOCUMENT_ID = ?1)"
                + " WHERE ?2 IS NULL OR PROJECT_ID = ?2")) {
            stmt.setString(1, docID);
            stmt.setString(2, projectID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    ProjectDoc projectDoc = new ProjectDoc();
                    projectDoc.load(rs.getString(1), rs.getString(2));
                    out.add(projectDoc);
                }
            }
        }
    }
}
