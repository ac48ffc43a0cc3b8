/*
 * Indexes live projects by name through DPPlainCrawlLoader.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.project;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.dataplugins.impl.DPPlainCrawlLoader;

/**
 * Projects: their name; their members and manager may view them.
 */
public class DPProject implements DataPlugin<Object> {

    @Override
    public DPCrawlLoader makeCrawlLoader() {
        // The viewers union adds the project manager to the members and removes duplicates; its
        // two ? both take the project id, and a NULL manager id is skipped by the loader.
        return new DPPlainCrawlLoader("SELECT OBJECT_ID FROM WEBCENTER.WC_PROJECT WHERE DELETED = FALSE ORDER BY OBJECT_ID",
                "SELECT NAME FROM WEBCENTER.WC_PROJECT WHERE OBJECT_ID = ? AND DELETED = FALSE",
                "SELECT USER_ID FROM WEBCENTER.WC_PROJECT_MEMBER WHERE PROJECT_ID = ? UNION SELECT PM_USER_ID FROM WEBCENTER.WC_PROJECT WHERE OBJECT_ID = ?");
    }
}
