/*
 * Bulk helpers over users and groups, all run on the caller's AppContext connection. Users are
 * loaded one by one through UserDB. A group is read directly from WEBCENTER.WC_GROUP. loadIDs runs
 * any query with string parameters and collects its first column.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Users and groups, several at a time.
 */
public class UserMgrDB {

    /**
     * Adds the users of the ids that exist to the list.
     */
    public void loadSpecifiedUserList(AppContext ctx, Vector<String> userIDs, Vector<User> out) throws SQLException {
        // One query per id: ids of no user are skipped, duplicates are added again, and the order
        // follows userIDs.
        UserDB userDB = new UserDB();
        for (String userID : userIDs) {
            User user = userDB.loadSimpleUserInfoById(ctx, userID);
            if (user != null) {
                out.add(user);
            }
        }
    }

    /**
     * @return the group or role of the id, or null when there is none
     */
    static Group loadGroup(AppContext ctx, String groupID) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT NAME, IS_ROLE FROM WEBCENTER.WC_GROUP WHERE OBJECT_ID = ?")) {
            stmt.setString(1, groupID);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Group group = new Group();
                // The query does not select the id, so the argument is used as the group's id.
                group.setObjectID(groupID);
                group.setName(rs.getString(1));
                group.setRole(rs.getBoolean(2));
                return group;
            }
        }
    }

    /**
     * @return the first column of the query's rows, its parameters given in order
     */
    static List<String> loadIDs(AppContext ctx, String sql, String... values) throws SQLException {
        List<String> ids = new ArrayList<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql)) {
            // JDBC parameters count from 1, so values[0] fills the first ?. The number of values
            // must equal the number of ? in sql.
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getString(1));
                }
            }
        }
        return ids;
    }
}
