/*
 * Reads live folder rows either for one project, sorted by name into a caller's list, or for a set
 * of ids into a map. Both build Folder objects holding only id and name; the thumbnail stays
 * unset.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Lists of folders.
 */
public class FolderMgrDB {

    /**
     * Adds the project's folders that are not deleted to the list, by name.
     *
     * @param criteria further conditions; the callers pass none
     */
    public void loadList(AppContext ctx, String projectID, Vector<Folder> out, Vector<?> criteria) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT OBJECT_ID, NAME FROM WEBCENTER.WC_FOLDER"
                + " WHERE PROJECT_ID = ? AND DELETED = FALSE ORDER BY NAME")) {
            stmt.setString(1, projectID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Folder folder = new Folder();
                    folder.setObjectID(rs.getString(1));
                    folder.setName(rs.getString(2));
                    // Folders are appended, so entries already in the list stay in front.
                    out.add(folder);
                }
            }
        }
    }

    /**
     * @return the folders of the ids that are not deleted, by id
     */
    public HashMap<String, Folder> loadListByIDs(AppContext ctx, Set<String> ids) throws SQLException {
        HashMap<String, Folder> out = new HashMap<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT OBJECT_ID, NAME FROM WEBCENTER.WC_FOLDER"
                + " WHERE OBJECT_ID = ANY(?) AND DELETED = FALSE")) {
            // All ids go in one SQL array bound to ANY(?), so any number of ids costs one query;
            // ids without a live row are simply absent from the map.
            stmt.setObject(1, ctx.getConnection().createArrayOf("VARCHAR", ids.toArray()));
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Folder folder = new Folder();
                    folder.setObjectID(rs.getString(1));
                    folder.setName(rs.getString(2));
                    // The map is keyed by id, so it has at most one entry per requested id.
                    out.put(folder.getObjectID(), folder);
                }
            }
        }
        return out;
    }
}
