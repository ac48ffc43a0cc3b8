/*
 * Reads group and role rows by id into a caller's list.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Lists of groups and roles.
 */
public class GroupMgrDB {

    /**
     * Adds the groups and roles of the ids, by name.
     *
     * @return true once they are loaded
     */
    public boolean loadSpecifiedGroupList(AppContext ctx, Vector<String> ids, Vector<Group> out) throws SQLException {
        // Unlike the folder queries there is no deleted filter, and the ids are bound as one SQL
        // array; unknown ids simply yield no entry.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT OBJECT_ID, NAME, IS_ROLE FROM WEBCENTER.WC_GROUP"
                + " WHERE OBJECT_ID = ANY(?) ORDER BY NAME")) {
            stmt.setObject(1, ctx.getConnection().createArrayOf("VARCHAR", ids.toArray()));
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Group group = new Group();
                    group.setObjectID(rs.getString(1));
                    group.setName(rs.getString(2));
                    // Only id, name and role are filled; the visibility type keeps its default.
                    group.setRole(rs.getBoolean(3));
                    out.add(group);
                }
            }
        }
        // The result is always true; a failure surfaces as SQLException instead.
        return true;
    }
}
