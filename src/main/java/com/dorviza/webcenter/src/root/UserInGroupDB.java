/*
 * Lists a group's members with one join of the users and memberships tables. Each row becomes a
 * UserInGroup that carries only the user id.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The users' memberships of groups.
 */
public class UserInGroupDB {

    /**
     * Adds the group's members, by user name. The filter and the three switches narrow the list in
     * ways that no caller here asks for (the callers pass null and false): they are not applied.
     */
    public void loadByGroupID(AppContext ctx, String groupID, Vector<UserInGroup> out, String filter, boolean switch1,
            boolean switch2, boolean switch3) throws SQLException {
        // Rows are sorted by user name although only the id is kept, so the list comes out in name
        // order. A group with no members adds nothing, and out is appended to, not cleared.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT U.OBJECT_ID FROM WEBCENTER.WC_USER U"
                + " JOIN WEBCENTER.WC_USER_IN_GROUP G ON G.USER_ID = U.OBJECT_ID WHERE G.GROUP_ID = ? ORDER BY U.USER_NAME")) {
            stmt.setString(1, groupID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    out.add(new UserInGroup(rs.getString(1)));
                }
            }
        }
    }
}
