/*
 * Ties each crawled kind to an index name and builds the keys of its documents from the kind's
 * constant name.
 */
package com.dorviza.webcenter.search;

/**
 * The kinds of information the crawler indexes, each with the name of the index it goes to; the
 * kinds that share a name share one index.
 */
public enum CrawlInformationTypeEnum {
    PROJECTS("projects"),
    DOCVERSIONS("documents"),
    /**
     * TASKS, STAGEAPPROVER and FORCESTAGEAPPROVER all write to "tasks", so their documents differ
     * only by the type prefix of the typed id.
     */
    TASKS("tasks"),
    DISCUSSIONTHREADS("discussions"),
    STAGEAPPROVER("tasks"),
    FORCESTAGEAPPROVER("tasks");

    private final String indexName;

    CrawlInformationTypeEnum(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexName() {
        return indexName;
    }

    /**
     * @return the key of the item's document in the index, such as "STAGEAPPROVER:00001_0000000007"
     */
    public String toTypedId(String id) {
        // The type goes first so that SearchResults can split at the first colon; an id that
        // itself holds ':' still parses back whole.
        return name() + ":" + id;
    }
}
