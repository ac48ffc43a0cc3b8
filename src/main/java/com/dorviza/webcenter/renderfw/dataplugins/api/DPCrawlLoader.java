/*
 * Crawl loaders are driven in batches: startBatch with the ids, loadDocumentData for each, then
 * endBatch, which DPIndexDocumentResults calls even when a load fails; the getIds methods pick
 * which ids a crawl covers.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

/**
 * Loads the index documents of one kind of information, a batch of ids at a time.
 */
public interface DPCrawlLoader {

    /**
     * Receives every id of the batch before any load, so an implementation may fetch them
     * together.
     */
    void startBatch(Collection<String> ids);

    /** @return the item's document, or null when the item is not to be in the index */
    IndexableItem loadDocumentData(CrawlInformationTypeEnum type, AppContext ctx, String id) throws Exception;

    void endBatch();

    /** @return the ids of every item to index */
    Collection<String> getIdsToReindex(CrawlInformationTypeEnum type, AppContext ctx) throws Exception;

    /** @return the ids of the items modified in the window, with those deleted in it when asked */
    Collection<String> getIdsToReindexModified(CrawlInformationTypeEnum type, AppContext ctx, long from, long to,
            boolean includeDeleted) throws Exception;
}
