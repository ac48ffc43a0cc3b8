/*
 * Lists where documents sit in projects, as ProjectDoc entries appended to the caller's Vector.
 * loadFoldersByDocument combines the document's home project with its extra placements. The other
 * two share the private load, which joins documents to versions, takes a SQL condition fragment
 * with one id parameter, and reports whether anything was appended.
 */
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
                    // Only the project and folder are set; the document and version stay null.
                    projectDoc.load(rs.getString(1), rs.getString(2));
                    out.add(projectDoc);
                }
            }
        }
    }

    /**
     * Adds where the version's document stands, with the version, when neither is deleted.
     *
     * @return whether one was added
     */
    public boolean loadByDocVersionId(AppContext ctx, String docVersionID, Vector<ProjectDoc> out) throws SQLException {
        // A deleted version, or a version of a deleted document, adds nothing and gives false.
        return load(ctx, " AND v.OBJECT_ID = ?", docVersionID, out);
    }

    /**
     * Adds the project's documents that are not deleted, by name, each with its latest version.
     *
     * @return whether one was added
     */
    public boolean loadByProjectId(AppContext ctx, String projectID, Vector<ProjectDoc> out) throws SQLException {
        // The correlated subquery picks each document's highest non-deleted version, so each
        // document gives one entry; a document whose versions are all deleted is left out.
        return load(ctx, " AND d.PROJECT_ID = ? AND v.VERSION_NUMBER = (SELECT MAX(w.VERSION_NUMBER)"
                + " FROM WEBCENTER.WC_DOC_VERSION w WHERE w.DOCUMENT_ID = d.OBJECT_ID AND w.DELETED = FALSE)", projectID, out);
    }

    private boolean load(AppContext ctx, String condition, String id, Vector<ProjectDoc> out) throws SQLException {
        // Counting from the size before the query lets out already hold entries; the result says
        // only whether this call added any.
        int before = out.size();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT d.PROJECT_ID, d.FOLDER_ID, d.OBJECT_ID, v.OBJECT_ID FROM WEBCENTER.WC_DOCUMENT d"
                        + " JOIN WEBCENTER.WC_DOC_VERSION v ON v.DOCUMENT_ID = d.OBJECT_ID"
                        + " WHERE d.DELETED = FALSE AND v.DELETED = FALSE" + condition + " ORDER BY d.NAME")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    ProjectDoc projectDoc = new ProjectDoc();
                    projectDoc.load(rs.getString(1), rs.getString(2));
                    projectDoc.loaded(rs.getString(3), rs.getString(4));
                    out.add(projectDoc);
                }
            }
        }
        return out.size() > before;
    }
}
