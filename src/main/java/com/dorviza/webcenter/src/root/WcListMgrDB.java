/*
 * Finds lists in WC_LISTS and manages each list's own data table: creating and dropping it,
 * emptying it, inserting rows, and reading rows back together with a match count. Queries on lists
 * share the private load, which runs SQL built on WcListDB.SELECT and fills one WcList per row.
 * Table and column names all pass through table and column, so every statement quotes the same
 * upper-cased identifiers the table was created with. When a document gets a new version,
 * updateListData repoints and refills the lists that read from it, and purgeDocumentVersions trims
 * that document's old versions.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.list.ListWriterFromExcel;
import com.dorviza.webcenter.list.ListWriterFromXML;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * The lists and their data tables, in schema WEBCENTER. A data table has one text column per list
 * column, named by the column upper-cased.
 */
public class WcListMgrDB {

    /** The filter field of a list's name; its value is matched with SQL LIKE. */
    public static final int FIELD_NAME = 1;

    /** @return the list of the name that is not deleted, or null */
    public WcList loadListByName(AppContext ctx, String name) throws SQLException {
        // If several undeleted lists share the name, the first row returned wins; the query sets
        // no order.
        Vector<WcList> lists = load(ctx, WcListDB.SELECT + " WHERE l.DELETED = FALSE AND l.NAME = ?", List.of(name));
        return lists.isEmpty() ? null : lists.get(0);
    }

    /** @return the lists that are not deleted and match every criterion (all when null), by name */
    public Vector<WcList> loadLists(AppContext ctx, Vector<Criteria> filter) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<String> values = new ArrayList<>();
        if (filter != null) {
            for (Criteria criteria : filter) {
                // Any other field throws before a query runs, so an unsupported filter never
                // yields an unfiltered result.
                if (criteria.getField() != FIELD_NAME) {
                    throw new IllegalArgumentException("Lists cannot be filtered on field " + criteria.getField());
                }
                where.append(" AND l.NAME LIKE ?");
                values.add(criteria.getFromValue());
            }
        }
        return load(ctx, WcListDB.SELECT + " WHERE l.DELETED = FALSE" + where + " ORDER BY l.NAME", values);
    }

    static String table(String name) {
        // For example, table("wc_list_a") gives WEBCENTER."WC_LIST_A".
        return "WEBCENTER." + column(name);
    }

    static String column(String name) {
        // Quoting makes the identifier case-sensitive, so upper-casing first is what lets "My Col"
        // and "MY COL" both name the column "MY COL". A double quote inside a name is doubled so
        // that it stays part of the identifier.
        return '"' + name.toUpperCase().replace("\"", "\"\"") + '"';
    }

    /** Creates the list's data table, on the connection or, when it is null, on the context's. */
    public void createWcListTable(AppContext ctx, Connection con, WcList list) throws SQLException {
        // Every column is created as VARCHAR(4000), so values are stored and read back as text.
        String columns = list.getListColumns().stream().map(c -> column(c) + " VARCHAR(4000)").collect(Collectors.joining(", "));
        // Only create and drop accept a caller's connection; every other method here uses the
        // context's.
        execute(con != null ? con : ctx.getConnection(), "CREATE TABLE " + table(list.getWcrDatabaseTable()) + " (" + columns + ")");
    }

    public void dropWcListTable(AppContext ctx, Connection con, WcList list) throws SQLException {
        execute(con != null ? con : ctx.getConnection(), "DROP TABLE " + table(list.getWcrDatabaseTable()));
    }

    private static void execute(Connection con, String sql) throws SQLException {
        try (Statement stmt = con.createStatement()) {
            stmt.execute(sql);
        }
    }

    /** @return whether schema WEBCENTER holds the table, whatever the case of its name */
    public boolean checkDatabaseTable(AppContext ctx, String tableName) throws SQLException {
        // Both sides are upper-cased, so a table stored as WC_LIST_A is found when asked for as
        // wc_list_a; only schema WEBCENTER is searched.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'WEBCENTER' AND UPPER(TABLE_NAME) = UPPER(?)")) {
            stmt.setString(1, tableName);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        }
    }

    public void flushDataInList(AppContext ctx, String tableName) throws SQLException {
        execute(ctx.getConnection(), "DELETE FROM " + table(tableName));
    }

    /** Adds the rows, each the values of the columns in their order. */
    public void insertDataRows(AppContext ctx, String tableName, List<String> columns, List<List<String>> rows) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO " + table(tableName) + " ("
                + columns.stream().map(WcListMgrDB::column).collect(Collectors.joining(", ")) + ") VALUES ("
                + columns.stream().map(c -> "?").collect(Collectors.joining(", ")) + ")")) {
            for (List<String> row : rows) {
                // Parameter i + 1 takes the row's i-th value, so each row must hold one value per
                // column, in the order of columns. The statement is prepared once and reused for
                // every row.
                for (int i = 0; i < row.size(); i++) {
                    stmt.setString(i + 1, row.get(i));
                }
                // One update per row: a failure stops at that row, after the earlier rows have
                // already been executed.
                stmt.executeUpdate();
            }
        }
    }

    /**
     * Reads the rows whose columns hold the filters' values (each filter a "key" column and its
     * "value"), at most maxRows of them when it is above 0.
     *
     * @return the number of rows matched, and the rows read, each its columns' values by the names asked
     */
    public Pair<Integer, Vector<Properties>> selectDataRowIntoList(AppContext ctx, Vector<String> columns, Vector<Properties> filters,
            Vector<String> orderBy, String tableName, int maxRows) throws SQLException {
        Vector<Properties> rows = new Vector<>();
        int matched = select(ctx, columns, filters, orderBy, tableName, maxRows, values -> {
            Properties row = new Properties();
            for (int i = 0; i < columns.size(); i++) {
                // Properties rejects null values, so a SQL NULL is stored as an empty string. The
                // key is the column name exactly as the caller gave it, not upper-cased.
                row.setProperty(columns.get(i), values.get(i) == null ? "" : values.get(i));
            }
            rows.add(row);
        });
        return new Pair<>(matched, rows);
    }

    /**
     * Reads the rows as selectDataRowIntoList does, and keeps the distinct values of each column, at
     * most maxColRows of them, in the order read.
     *
     * @return the number of rows matched, and the values, the column's i-th under "column.i"
     */
    public Pair<Integer, Properties> selectIndexedDataRowIntoList(AppContext ctx, Vector<String> columns, Vector<Properties> filters,
            String tableName, int maxRows, int maxColRows) throws SQLException {
        List<LinkedHashSet<String>> distinct = new ArrayList<>();
        // One ordered set per requested column, at the same index, so duplicates drop out and the
        // order of first reading is kept.
        columns.forEach(c -> distinct.add(new LinkedHashSet<>()));
        int matched = select(ctx, columns, filters, null, tableName, maxRows, values -> {
            for (int i = 0; i < columns.size(); i++) {
                // Nulls are skipped, and a column stops taking values once it holds maxColRows.
                // For example, values Oslo, Bergen, Oslo, Rome in column city with maxColRows 2
                // give city.0=Oslo and city.1=Bergen.
                if (values.get(i) != null && distinct.get(i).size() < maxColRows) {
                    distinct.get(i).add(values.get(i));
                }
            }
        });
        Properties indexed = new Properties();
        for (int i = 0; i < columns.size(); i++) {
            int index = 0;
            for (String value : distinct.get(i)) {
                // Indexes restart at 0 for each column, so the keys run column.0, column.1 and so
                // on with no gaps.
                indexed.setProperty(columns.get(i) + "." + index++, value);
            }
        }
        return new Pair<>(matched, indexed);
    }

    private interface RowConsumer {
        void accept(List<String> values);
    }

    private static int select(AppContext ctx, Vector<String> columns, Vector<Properties> filters, Vector<String> orderBy, String tableName,
            int maxRows, RowConsumer rows) throws SQLException {
        StringBuilder where = new StringBuilder();
        List<String> values = new ArrayList<>();
        if (filters != null) {
            // The first filter opens WHERE and later ones add AND. Values are bound in the same
            // order for both the count query and the row query.
            for (Properties filter : filters) {
                where.append(where.length() == 0 ? " WHERE " : " AND ").append(column(filter.getProperty("key"))).append(" = ?");
                values.add(filter.getProperty("value"));
            }
        }
        int matched;
        // The count ignores maxRows, so matched can exceed the rows delivered: 250 matches with
        // maxRows 100 returns 250 while only 100 rows reach the consumer.
        try (PreparedStatement stmt = prepare(ctx, "SELECT COUNT(*) FROM " + table(tableName) + where, values)) {
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                matched = rs.getInt(1);
            }
        }
        // Columns come back in the order asked for, which is the order the consumers' index i
        // relies on.
        String sql = "SELECT " + columns.stream().map(WcListMgrDB::column).collect(Collectors.joining(", ")) + " FROM " + table(tableName) + where
                + (orderBy == null || orderBy.isEmpty() ? "" : " ORDER BY " + orderBy.stream().map(WcListMgrDB::column).collect(Collectors.joining(", ")));
        try (PreparedStatement stmt = prepare(ctx, sql, values)) {
            // In JDBC a limit of 0 means no limit; negative values are clamped to 0 because
            // setMaxRows rejects them.
            stmt.setMaxRows(Math.max(maxRows, 0));
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    List<String> row = new ArrayList<>();
                    for (int i = 1; i <= columns.size(); i++) {
                        row.add(rs.getString(i));
                    }
                    rows.accept(row);
                }
            }
        }
        return matched;
    }

    private static PreparedStatement prepare(AppContext ctx, String sql, List<String> values) throws SQLException {
        // The caller owns the returned statement and must close it; every caller here does so in
        // try-with-resources.
        PreparedStatement stmt = ctx.getConnection().prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            stmt.setString(i + 1, values.get(i));
        }
        return stmt;
    }

    /**
     * Selects the undeleted lists whose current version belongs to a given document. It keeps
     * WcListDB.SELECT's column order so that fill can read the joined rows by position.
     */
    private static final String LISTS_OF_DOCUMENT = WcListDB.SELECT + " JOIN WEBCENTER.WC_DOC_VERSION v ON v.OBJECT_ID = l.DOCVERSION_ID"
            + " WHERE l.DELETED = FALSE AND v.DOCUMENT_ID = ?";

    /** @return whether a list reads its rows from a version of the version's document */
    public boolean isListDocument(AppContext ctx, DocVersion docVersion) throws SQLException {
        return !load(ctx, LISTS_OF_DOCUMENT, List.of(docVersion.getDocumentID())).isEmpty();
    }

    private static Vector<WcList> load(AppContext ctx, String sql, List<String> values) throws SQLException {
        Vector<WcList> lists = new Vector<>();
        // Each row becomes a new WcList marked loaded by fill; an empty result gives an empty
        // vector, never null.
        try (PreparedStatement stmt = prepare(ctx, sql, values); ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                WcList list = new WcList();
                WcListDB.fill(rs, list);
                lists.add(list);
            }
        }
        return lists;
    }

    /** Points the lists of the version's document at the version and rewrites their rows from it. */
    public void updateListData(AppContext ctx, DocVersion docVersion) throws Exception {
        for (WcList list : load(ctx, LISTS_OF_DOCUMENT, List.of(docVersion.getDocumentID()))) {
            // The row is repointed first and then the in-memory list, so the writer built from
            // that list sees the new version. Input type 0 takes the Excel writer and any other
            // value the XML writer. An exception from one list stops the loop, leaving the lists
            // handled before it already updated.
            try (PreparedStatement stmt = prepare(ctx, "UPDATE WEBCENTER.WC_LISTS SET DOCVERSION_ID = ? WHERE OBJECT_ID = ?",
                    List.of(docVersion.getObjectID(), list.getObjectID()))) {
                stmt.executeUpdate();
            }
            list.setDocVersionID(docVersion.getObjectID());
            (list.getInputType() == 0 ? new ListWriterFromExcel(list) : new ListWriterFromXML(list)).updateList(ctx);
        }
    }

    /**
     * Marks deleted the versions of the version's document but the newest ones that its lists keep
     * (the most that one of them keeps; all when none keeps a number).
     *
     * @return the numbers of versions purged and kept, when versions were purged
     */
    public Optional<Pair<Integer, Integer>> purgeDocumentVersions(AppContext ctx, DocVersion docVersion) throws SQLException {
        // The largest keepVersions among the lists wins, so one list keeping 5 protects 5 versions
        // even if another keeps 2. No lists, or only zeros and negatives, give 0 and nothing is
        // purged.
        int keep = load(ctx, LISTS_OF_DOCUMENT, List.of(docVersion.getDocumentID())).stream().mapToInt(WcList::getKeepVersions).max().orElse(0);
        if (keep <= 0) {
            return Optional.empty();
        }
        List<String> versions = new ArrayList<>();
        // Sorted newest first by version number, so the first keep entries are the ones kept.
        try (PreparedStatement stmt = prepare(ctx, "SELECT OBJECT_ID FROM WEBCENTER.WC_DOC_VERSION WHERE DOCUMENT_ID = ? AND DELETED = FALSE"
                + " ORDER BY VERSION_NUMBER DESC", List.of(docVersion.getDocumentID())); ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                versions.add(rs.getString(1));
            }
        }
        // Nothing is purged when the document has no more versions than are kept.
        if (versions.size() <= keep) {
            return Optional.empty();
        }
        // For example, 5 versions with keep 2 marks the 3 oldest deleted and returns 3 and 2; each
        // version is a separate update.
        for (String id : versions.subList(keep, versions.size())) {
            try (PreparedStatement stmt = prepare(ctx,
                    "UPDATE WEBCENTER.WC_DOC_VERSION SET DELETED = TRUE, DELETED_TIME = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?", List.of(id))) {
                stmt.executeUpdate();
            }
        }
        return Optional.of(new Pair<>(versions.size() - keep, keep));
    }

    /**
     * Removes the lists deleted more than ageHours ago, one at a time while running holds.
     */
    public static void cleanup(AppContext ctx, int ageHours, AtomicBoolean running) throws SQLException {
        DeletedRows.remove(ctx, ageHours, running, "WC_LISTS");
    }
}
