/*
 * Loads a single live folder row into a caller-supplied Folder.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The folder table.
 */
public class FolderDB {

    /**
     * Fills the folder from the row of the id; it stays unloaded when there is none.
     */
    public void load(AppContext ctx, String id, Folder folder) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT ENCODED_THUMBNAIL_URL, NAME FROM WEBCENTER.WC_FOLDER WHERE OBJECT_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                // No row, or a deleted folder, leaves the folder as it was, so a new one keeps a
                // null id; there is no return value to tell the cases apart.
                if (rs.next()) {
                    folder.setObjectID(id);
                    folder.setEncodedThumbnailUrl(rs.getString(1));
                    folder.setName(rs.getString(2));
                }
            }
        }
    }
}
