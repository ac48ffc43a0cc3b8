/*
 * Each default builds a new DPIndexDocumentResults over a new crawl loader, so the result loader
 * and the formatters are separate objects that share nothing but the bulk data passed between
 * them; a plugin only has to supply makeCrawlLoader.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

/**
 * What the search knows of one kind of information: how it is crawled into the index, and how its
 * results are shown (by default from the documents its crawl loader builds).
 */
public interface DataPlugin<T> {

    DPCrawlLoader makeCrawlLoader();

    default DPResultLoader makeResultLoader() {
        return new DPIndexDocumentResults(makeCrawlLoader());
    }

    default DPResultFormatter makeResultFormatter() {
        return new DPIndexDocumentResults(makeCrawlLoader());
    }

    default DPXmlDumpFormatter makeXmlDumpFormatter() {
        return new DPIndexDocumentResults(makeCrawlLoader());
    }

    default DPXmlDumpFormatterExtended makeXmlDumpExtendedFormatter() {
        return new DPIndexDocumentResults(makeCrawlLoader());
    }
}
