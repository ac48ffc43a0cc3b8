/*
 * Reads the bill of materials counts for one project and document pair through the context's
 * connection.
 */
package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The table of the projects' bills of materials.
 */
public class ProjectDocBOMMgrDB {

    /** Adds the document's entries in the project's bill of materials. */
    public void loadByDocumentAndProject(AppContext ctx, String projectID, String documentID, List<ProjectDocBOM> out)
            throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT BOM_COUNT FROM WEBCENTER.WC_PROJECT_DOC_BOM WHERE PROJECT_ID = ? AND DOCUMENT_ID = ?")) {
            stmt.setString(1, projectID);
            stmt.setString(2, documentID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // Adds one entry per matching row without clearing out first, so repeated
                    // calls accumulate, and with no rows the list is left as it was; a NULL count
                    // reads as 0.0.
                    out.add(new ProjectDocBOM(rs.getDouble(1)));
                }
            }
        }
    }
}
