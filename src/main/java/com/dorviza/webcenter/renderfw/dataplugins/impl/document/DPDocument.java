/*
 * Indexes each live document version under its document's name through DPPlainCrawlLoader.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.dataplugins.impl.DPPlainCrawlLoader;

/**
 * Document versions: their document's name; the members of its project may view them.
 */
public class DPDocument implements DataPlugin<Object> {

    @Override
    public DPCrawlLoader makeCrawlLoader() {
        // A version counts as live only when it and its document are undeleted, in both the ids
        // and the name query; the viewers query joins through the document to its project's
        // members, so all versions of a document share viewers.
        return new DPPlainCrawlLoader("SELECT v.OBJECT_ID FROM WEBCENTER.WC_DOC_VERSION v JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = v.DOCUMENT_ID WHERE v.DELETED = FALSE AND d.DELETED = FALSE ORDER BY v.OBJECT_ID",
                "SELECT d.NAME FROM WEBCENTER.WC_DOC_VERSION v JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = v.DOCUMENT_ID WHERE v.OBJECT_ID = ? AND v.DELETED = FALSE AND d.DELETED = FALSE",
                "SELECT m.USER_ID FROM WEBCENTER.WC_DOC_VERSION v JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = v.DOCUMENT_ID JOIN WEBCENTER.WC_PROJECT_MEMBER m ON m.PROJECT_ID = d.PROJECT_ID WHERE v.OBJECT_ID = ?");
    }
}
