/*
 * Supplies the crawl loader for project tasks as three SQL statements, which are handed to
 * DPPlainCrawlLoader.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.task;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.dataplugins.impl.DPPlainCrawlLoader;

/**
 * Project tasks: their name; the members of their project may view them.
 */
public class DPTask implements DataPlugin<Object> {

    @Override
    public DPCrawlLoader makeCrawlLoader() {
        // The queries, in order: the ids of tasks not marked deleted, sorted by id; the name of
        // one such task by its id; and the user ids of every member of that task's project.
        return new DPPlainCrawlLoader("SELECT OBJECT_ID FROM WEBCENTER.WC_PROJECT_TASK WHERE DELETED = FALSE ORDER BY OBJECT_ID",
                "SELECT NAME FROM WEBCENTER.WC_PROJECT_TASK WHERE OBJECT_ID = ? AND DELETED = FALSE",
                "SELECT m.USER_ID FROM WEBCENTER.WC_PROJECT_TASK t JOIN WEBCENTER.WC_PROJECT_MEMBER m ON m.PROJECT_ID = t.PROJECT_ID WHERE t.OBJECT_ID = ?");
    }
}
