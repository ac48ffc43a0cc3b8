package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The document table.
 */
public class DocumentDB {

    /**
     * Fills the document from the row of the id; it stays unloaded when there is none.
     */
    public void load(AppContext ctx, String id, Document document) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT ENCODED_THUMBNAIL_URL, NAME FROM WEBCENTER.WC_DOCUMENT WHERE OBJECT_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    document.setObjectID(id);
                    document.setEncodedThumbnailUrl(rs.getString(1));
                    document.setName(rs.getString(2));
                }
            }
        }
    }
}
