package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The document version table.
 */
public class DocVersionDB {

    /**
     * Fills the version from the row of the id; it stays unloaded when there is none, or when it
     * or its document is deleted.
     */
    public void load(AppContext ctx, String id, DocVersion docVersion) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT v.DOCUMENT_ID, v.ATTRIBUTE_CATEGORY_ID, v.FILE_NAME FROM WEBCENTER.WC_DOC_VERSION v"
                        + " JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = v.DOCUMENT_ID"
                        + " WHERE v.OBJECT_ID = ? AND v.DELETED = FALSE AND d.DELETED = FALSE")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    docVersion.loaded(id, rs.getString(1), rs.getString(2), rs.getString(3));
                }
            }
        }
    }
}
