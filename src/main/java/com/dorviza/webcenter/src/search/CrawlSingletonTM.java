/*
 * Declares the operations on the crawl of the search indexes: reading and saving the
 * IndexCrawlConfig, a forced recrawl of chosen information types, and three selective recrawls of
 * one index (by ids, by a modified-time range, or of everything). Each selective form also takes
 * whether to clean the queue and whether to destroy the index. getState reports whether work is
 * under way and how much is waiting.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.shared.util.Triplet;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Set;

/**
 * The crawl settings and the recrawls of the search indexes.
 */
public interface CrawlSingletonTM {

    IndexCrawlConfig getCurrentSetting();

    void saveSettings(String userIdentity, IndexCrawlConfig newSettings) throws WebCenterRemoteException;

    void forceRecrawl(String userIdentity, Set<CrawlInformationTypeEnum> informationToRecrawl);

    void doSelectiveRecrawlByIds(String userIdentity, CrawlInformationTypeEnum index, boolean cleanQueue,
            boolean destroyIndex, List<String> idsToIndex);

    void doSelectiveRecrawlByModified(String userIdentity, CrawlInformationTypeEnum index, boolean cleanQueue,
            boolean destroyIndex, long modifiedStart, long modifiedEnd, boolean modifiedDeleted);

    void doSelectiveRecrawlEverything(String userIdentity, CrawlInformationTypeEnum index, boolean cleanQueue,
            boolean destroyIndex);

    /** @return [busy, last activity time or null, waiting tasks] */
    Triplet<Boolean, Long, Long> getState();
}
