/*
 * Indexes discussion threads through DPPlainCrawlLoader, with every thread in the table taken as
 * live.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.discussionthread;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.dataplugins.impl.DPPlainCrawlLoader;

/**
 * Discussion threads, which have no name; their owner and participants may view them.
 */
public class DPDiscussionThread implements DataPlugin<Object> {

    @Override
    public DPCrawlLoader makeCrawlLoader() {
        // The name query returns a typed NULL for an existing thread, so the thread is indexed
        // without a name; the viewers query has two ?, so the id is bound twice.
        return new DPPlainCrawlLoader("SELECT OBJECT_ID FROM WEBCENTER.WC_DISCUSSION_THREAD ORDER BY OBJECT_ID",
                "SELECT CAST(NULL AS VARCHAR) FROM WEBCENTER.WC_DISCUSSION_THREAD WHERE OBJECT_ID = ?",
                "SELECT OWNER_ID FROM WEBCENTER.WC_DISCUSSION_THREAD WHERE OBJECT_ID = ? UNION SELECT USER_ID FROM WEBCENTER.WC_DISCUSSION_PARTICIPANT WHERE THREAD_ID = ?");
    }
}
