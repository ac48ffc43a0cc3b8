/*
 * Maps Location objects to WC_LOCATION rows through the AppContext connection. Every query starts
 * from COLUMNS, which already skips soft-deleted rows, and appends its own conditions. prepare
 * binds positional values in the order given, execute runs updates, and read copies a row into a
 * Location and marks it loaded. Deletion only flags the row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * The locations table; a location's MODIFIED is the time of its last change, in milliseconds.
 */
public class LocationDB {

    /**
     * Ends inside a WHERE clause, so callers append only AND conditions; read and loadLocationView
     * read its columns by index, so their order is fixed.
     */
    private static final String COLUMNS = "SELECT OBJECT_ID, NAME, COMPANY_ID, MODIFIED FROM WEBCENTER.WC_LOCATION WHERE DELETED = FALSE";

    public void insert(AppContext ctx, String id, Location location) throws SQLException {
        // Values follow the column list, with the id last; MODIFIED gets the current time in
        // milliseconds.
        execute(ctx, "INSERT INTO WEBCENTER.WC_LOCATION (NAME, COMPANY_ID, MODIFIED, OBJECT_ID) VALUES (?, ?, ?, ?)",
                location.getName(), location.getCompanyID(), System.currentTimeMillis(), id);
        // The id is set on the object only after the insert succeeds, and the location is not
        // marked loaded here.
        location.setObjectID(id);
    }

    public void update(AppContext ctx, Location location) throws SQLException {
        // Any count other than one, such as zero for a missing or soft-deleted row, becomes an
        // SQLException.
        if (execute(ctx, "UPDATE WEBCENTER.WC_LOCATION SET NAME = ?, COMPANY_ID = ?, MODIFIED = ? WHERE OBJECT_ID = ? AND DELETED = FALSE",
                location.getName(), location.getCompanyID(), System.currentTimeMillis(), location.getObjectID()) != 1) {
            throw new SQLException("No location " + location.getObjectID());
        }
    }

    /**
     * Fills the location from the row of the id; it stays unloaded when there is none.
     */
    public void load(AppContext ctx, String id, Location location) throws SQLException {
        load(ctx, COLUMNS + " AND OBJECT_ID = ?", location, id);
    }

    public void findLocationByNameAndCompany(AppContext ctx, String name, String companyID, Location location) throws SQLException {
        // Because load keeps only the first row, the lowest OBJECT_ID wins when several locations
        // share the name and company.
        load(ctx, COLUMNS + " AND NAME = ? AND COMPANY_ID = ? ORDER BY OBJECT_ID", location, name, companyID);
    }

    /**
     * @return false when there is no location of the id
     */
    public boolean loadLocationView(AppContext ctx, String id, LocationView view) throws SQLException {
        try (PreparedStatement stmt = prepare(ctx, COLUMNS + " AND OBJECT_ID = ?", id); ResultSet rs = stmt.executeQuery()) {
            if (!rs.next()) {
                return false;
            }
            // MODIFIED is passed to the view only; read ignores it, so a Location does not carry
            // the change time.
            view.load(rs.getString(1), rs.getString(2), rs.getString(3), rs.getLong(4));
            return true;
        }
    }

    /**
     * Adds the locations changed after the time.
     *
     * @return false when there are none
     */
    public boolean getLocationListModifiedSince(AppContext ctx, Vector<Location> out, long modifiedSince) throws SQLException {
        // Strictly later: a location modified exactly at modifiedSince is not returned, and
        // soft-deleted ones never are, because COLUMNS excludes them.
        try (PreparedStatement stmt = prepare(ctx, COLUMNS + " AND MODIFIED > ? ORDER BY OBJECT_ID", modifiedSince);
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                out.add(read(rs, new Location()));
            }
        }
        // Tests the whole list, so entries already in out make this true.
        return !out.isEmpty();
    }

    /**
     * Adds the users at the location, only the active ones with activeOnly, by user name with
     * shouldOrder. No criteria on users are known: a filter with any is refused.
     *
     * @return false when there are none
     */
    public boolean getAssociatedUsersList(AppContext ctx, String locationID, List<User> out, Vector<Criteria> filterList,
            boolean activeOnly, boolean shouldOrder) throws SQLException {
        // Checked before any SQL runs; a null or empty filter is accepted.
        if (filterList != null && !filterList.isEmpty()) {
            throw new IllegalArgumentException("Unknown user criteria");
        }
        // The active and order clauses are added only when their flags are set; without
        // shouldOrder the rows come in whatever order the database gives.
        String sql = UserDB.COLUMNS + " WHERE LOCATION_ID = ?" + (activeOnly ? " AND ACTIVE = TRUE" : "")
                + (shouldOrder ? " ORDER BY USER_NAME" : "");
        try (PreparedStatement stmt = prepare(ctx, sql, locationID); ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                User user = new User();
                UserDB.read(rs, user);
                out.add(user);
            }
        }
        return !out.isEmpty();
    }

    public void markAsDeleted(AppContext ctx, String id) throws SQLException {
        // The update count is not checked, so an unknown id changes nothing and raises no error.
        execute(ctx, "UPDATE WEBCENTER.WC_LOCATION SET DELETED = TRUE, DELETED_TIME = CURRENT_TIMESTAMP, MODIFIED = ? WHERE OBJECT_ID = ?",
                System.currentTimeMillis(), id);
    }

    /**
     * Points the users, projects and visibility links of the source location at the target, then
     * deletes the source.
     */
    public void mergeLocations(AppContext ctx, String sourceID, String targetID) throws SQLException {
        // Users, projects and visibility links are moved to the target before the source is
        // flagged deleted, so none of them is left on a deleted location.
        for (String table : new String[] {"WC_USER", "WC_PROJECT", "WC_MGR_COMPANY_VIS"}) {
            execute(ctx, "UPDATE WEBCENTER." + table + " SET LOCATION_ID = ? WHERE LOCATION_ID = ?", targetID, sourceID);
        }
        markAsDeleted(ctx, sourceID);
    }

    private static void load(AppContext ctx, String sql, Location location, Object... values) throws SQLException {
        try (PreparedStatement stmt = prepare(ctx, sql, values); ResultSet rs = stmt.executeQuery()) {
            // Only the first row is read; with no row the location is left untouched and unloaded.
            if (rs.next()) {
                read(rs, location).successfulUpdate();
            }
        }
    }

    private static Location read(ResultSet rs, Location location) throws SQLException {
        location.setObjectID(rs.getString(1));
        location.setName(rs.getString(2));
        location.setCompanyID(rs.getString(3));
        // Marking it loaded makes a later save update the row instead of inserting one.
        location.successfulUpdate();
        return location;
    }

    private static int execute(AppContext ctx, String sql, Object... values) throws SQLException {
        try (PreparedStatement stmt = prepare(ctx, sql, values)) {
            return stmt.executeUpdate();
        }
    }

    /**
     * The caller owns the returned statement and closes it, as every try-with-resources block here
     * does.
     */
    private static PreparedStatement prepare(AppContext ctx, String sql, Object... values) throws SQLException {
        PreparedStatement stmt = ctx.getConnection().prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters count from 1, hence i + 1; setObject lets each value's Java type
            // pick the SQL type, e.g. the long from currentTimeMillis.
            stmt.setObject(i + 1, values[i]);
        }
        return stmt;
    }
}
