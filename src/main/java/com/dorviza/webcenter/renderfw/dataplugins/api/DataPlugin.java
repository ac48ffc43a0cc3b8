package com.dorviza.webcenter.renderfw.dataplugins.api;

/**
 * What the search knows of one kind of information: how it is crawled into the index.
 */
public interface DataPlugin<T> {

    DPCrawlLoader makeCrawlLoader();
}
