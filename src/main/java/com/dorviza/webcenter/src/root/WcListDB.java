/*
 * Maps WcList to rows of WEBCENTER.WC_LISTS: insert writes a new row, load and fill read one back,
 * and markAsDeleted flags a row without removing it. The column names are stored as one text
 * joined by line breaks and split again on reading, so a column name must not contain a line
 * break. fill reads by position, so every query handed to it must begin with SELECT's column list.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

/**
 * The lists table, WC_LISTS; a list's columns are stored one a line.
 */
public class WcListDB {

    /**
     * Package-visible so WcListMgrDB can append its own WHERE and JOIN clauses; the column order
     * here is the order fill relies on.
     */
    static final String SELECT = "SELECT l.OBJECT_ID, l.NAME, l.WCR_DATABASE_TABLE, l.LIST_COLUMNS, l.INPUT_TYPE, l.DOCVERSION_ID,"
            + " l.DATA_LOCATOR, l.PW_REQ_ON_DELETE, l.KEEP_VERSIONS, l.DELETED FROM WEBCENTER.WC_LISTS l";

    public void insert(AppContext ctx, String id, WcList list) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_LISTS (OBJECT_ID, NAME,"
                + " WCR_DATABASE_TABLE, LIST_COLUMNS, INPUT_TYPE, DOCVERSION_ID, DATA_LOCATOR, PW_REQ_ON_DELETE, KEEP_VERSIONS)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            stmt.setString(1, id);
            stmt.setString(2, list.getName());
            stmt.setString(3, list.getWcrDatabaseTable());
            stmt.setString(4, String.join("\n", list.getListColumns()));
            stmt.setInt(5, list.getInputType());
            stmt.setString(6, list.getDocVersionID());
            stmt.setString(7, list.getDataLocator());
            stmt.setBoolean(8, list.getPwReqOnDelete());
            stmt.setInt(9, list.getKeepVersions());
            stmt.executeUpdate();
        }
        // Runs only after the row is written, so a failed insert leaves the list unloaded with no
        // id.
        list.loaded(id, false);
    }

    /**
     * Fills the list from the row of the id, deleted or not; it stays unloaded when there is none.
     */
    public void load(AppContext ctx, String id, WcList list) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(SELECT + " WHERE l.OBJECT_ID = ?")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    fill(rs, list);
                }
            }
        }
    }

    public void markAsDeleted(AppContext ctx, String id) throws SQLException {
        // Only the row changes; a WcList already in memory keeps its deleted flag at false until
        // it is loaded again.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_LISTS SET DELETED = TRUE, DELETED_TIME = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?")) {
            stmt.setString(1, id);
            stmt.executeUpdate();
        }
    }

    static void fill(ResultSet rs, WcList list) throws SQLException {
        list.setName(rs.getString(2));
        list.setWcrDatabaseTable(rs.getString(3));
        // An empty stored text splits into one empty column name, not into zero columns.
        list.setListColumns(new Vector<>(Arrays.asList(rs.getString(4).split("\n"))));
        list.setInputType(rs.getInt(5));
        list.setDocVersionID(rs.getString(6));
        list.setDataLocator(rs.getString(7));
        list.setPwReqOnDelete(rs.getBoolean(8));
        list.setKeepVersions(rs.getInt(9));
        // Called last, so the list counts as loaded only once every other field has been set.
        list.loaded(rs.getString(1), rs.getBoolean(10));
    }
}
