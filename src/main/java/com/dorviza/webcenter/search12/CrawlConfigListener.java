/*
 * Callback through which an implementer receives each IndexCrawlConfig handed to it.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.src.search.IndexCrawlConfig;

/**
 * Told of the crawl settings when it registers and whenever they change.
 */
interface CrawlConfigListener {

    void newCrawlConfig(IndexCrawlConfig config);
}
