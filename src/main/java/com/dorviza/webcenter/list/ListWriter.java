/*
 * Loads a list's document version and has a subclass read its file into rows, keyed by lower-cased
 * column name. It then checks the list's columns against those rows and swaps the data table's
 * content. Subclasses supply only readRows, and they read the data locator through the shared list
 * field.
 */
package com.dorviza.webcenter.list;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the rows of a list's document version into the list's data table.
 */
public abstract class ListWriter {

    protected final WcList list;

    protected ListWriter(WcList list) {
        this.list = list;
    }

    /**
     * Replaces the rows of the list's data table with those of its document version; a list without
     * a document version keeps its rows. A list column that no row of the document holds is refused.
     */
    public void updateList(AppContext ctx) throws Exception {
        if (list.getDocVersionID() == null) {
            return;
        }
        DocVersion docVersion = new DocVersion();
        new DocVersionDB().load(ctx, list.getDocVersionID(), docVersion);
        List<Map<String, String>> read = readRows(ctx.getDocVersionFile(docVersion));
        for (String column : list.getListColumns()) {
            // A column counts as held when any row has its lower-cased name. When no rows are
            // read, nothing is refused and the table is then emptied.
            if (!read.isEmpty() && read.stream().noneMatch(row -> row.containsKey(column.toLowerCase()))) {
                throw new InvalidFilterParameter("The document holds no column " + column);
            }
        }
        List<List<String>> rows = new ArrayList<>();
        for (Map<String, String> row : read) {
            List<String> values = new ArrayList<>();
            // Values follow the list's column order; a row without a column gets null for it.
            list.getListColumns().forEach(column -> values.add(row.get(column.toLowerCase())));
            rows.add(values);
        }
        WcListMgrDB db = new WcListMgrDB();
        // Rows are read and checked before the table is flushed, so a refused column or an
        // unreadable file leaves the old rows in place.
        db.flushDataInList(ctx, list.getWcrDatabaseTable());
        db.insertDataRows(ctx, list.getWcrDatabaseTable(), list.getListColumns(), rows);
    }

    /**
     * @return the rows of the document, each its values by lower-cased column name
     */
    protected abstract List<Map<String, String>> readRows(File doc) throws Exception;
}
