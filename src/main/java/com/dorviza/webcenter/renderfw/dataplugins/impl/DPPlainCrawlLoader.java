/*
 * Builds a minimal index document for any table from three SQL strings: the ids query drives full
 * and incremental crawls, the name query decides whether an id is indexed and supplies its name,
 * and the viewers query fills db_viewable_user, which DPIndexDocumentResults checks.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPBaseCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.SqlRows;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Indexes an item's id and name and who may view it (the administrator, and the users the
 * viewers query gives). Its table records no modification time, so every live item counts as
 * modified in any window.
 */
public class DPPlainCrawlLoader extends DPBaseCrawlLoader {

    private final String idsSql;
    private final String nameSql;
    private final String viewersSql;

    /**
     * @param idsSql the ids of the live items
     * @param nameSql the name of the live item of the id (each ? is the id); no row: not indexed
     * @param viewersSql the ids of the users who may view the item of the id (each ? is the id)
     */
    public DPPlainCrawlLoader(String idsSql, String nameSql, String viewersSql) {
        this.idsSql = idsSql;
        this.nameSql = nameSql;
        this.viewersSql = viewersSql;
    }

    @Override
    public IndexableItem loadDocumentData(CrawlInformationTypeEnum type, AppContext ctx, String id) throws Exception {
        // No row returns null, which keeps the item out of the index and out of shown results.
        List<Object[]> rows = query(ctx, nameSql, id);
        if (rows.isEmpty()) {
            return null;
        }
        // A NULL name reaches the builder as null and its puts skip it, so the document has no
        // name fields.
        String name = (String) rows.get(0)[0];
        IndexDocumentBuilder doc = new IndexDocumentBuilder(true);
        doc.setID(type.toTypedId(id));
        doc.putSearchingInformationNonTokenized("db_name_id", type.toTypedId(id));
        doc.putSearchingInformationNonTokenized("db_name", name);
        doc.putSearchingInformationTokenized("db_keyword", name);
        doc.putSortingInformationString("db_name_sort", name);
        Set<String> viewers = new LinkedHashSet<>();
        // Added first whatever the query returns, so every indexed item has this viewer; the set
        // writes it once even if the query returns it too.
        viewers.add("00001_0000000001");
        for (Object[] row : query(ctx, viewersSql, id)) {
            if (row[0] != null) {
                viewers.add((String) row[0]);
            }
        }
        viewers.forEach(user -> doc.putSearchingInformationNonTokenized("db_viewable_user", user));
        return doc.generateLuceneDocument();
    }

    private static List<Object[]> query(AppContext ctx, String sql, String id) throws SQLException {
        // Binds the id to every ?: the count is the length lost when ? is removed, so a query with
        // two ? gets the id twice.
        return SqlRows.query(ctx, sql, Collections.nCopies(sql.length() - sql.replace("?", "").length(), id).toArray());
    }

    @Override
    public Collection<String> getIdsToReindex(CrawlInformationTypeEnum type, AppContext ctx) throws Exception {
        return SqlRows.ids(ctx, idsSql);
    }

    @Override
    public Collection<String> getIdsToReindexModified(CrawlInformationTypeEnum type, AppContext ctx, long from, long to,
            boolean includeDeleted) throws Exception {
        // The window and includeDeleted are ignored, so every incremental crawl reindexes all live
        // ids.
        return getIdsToReindex(type, ctx);
    }
}
