/*
 * Keeps the crawl settings as strings in a sorted map whose key set is fixed by the default
 * constructor. putAll only overwrites keys already present, so stored entries cannot add new keys.
 * The typed getters parse each value with Boolean.parseBoolean. equals and hashCode compare the
 * whole map, so two configs are equal only when every key's text matches.
 */
package com.dorviza.webcenter.src.search;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The crawl settings, kept as profile defaults: each key's value is "true" or "false".
 */
public class IndexCrawlConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ENABLED_KEY = "WC_INDEX_CRAWL_ENABLED";
    public static final String REBUILD_INDEX_KEY = "WC_INDEX_REBUILD_ON_START";
    public static final String INDEX_REVISIONS_KEY = "WC_INDEX_REVISIONS";
    public static final String INDEX_WORKFLOW_TASKS_KEY = "WC_INDEX_WORKFLOW_TASKS";
    public static final String INDEX_DEEP_DOCUMENT_REFERENCES_KEY = "WC_INDEX_DEEP_DOCUMENT_REFERENCES";

    /**
     * A TreeMap keeps the keys sorted, so getValues and equality do not depend on the order of
     * insertion.
     */
    private final Map<String, String> values = new TreeMap<>();

    /** The defaults: crawling on, no rebuild at start, only current versions, workflow tasks indexed. */
    public IndexCrawlConfig() {
        values.put(ENABLED_KEY, "true");
        values.put(REBUILD_INDEX_KEY, "false");
        values.put(INDEX_REVISIONS_KEY, "false");
        values.put(INDEX_WORKFLOW_TASKS_KEY, "true");
        values.put(INDEX_DEEP_DOCUMENT_REFERENCES_KEY, "false");
    }

    public IndexCrawlConfig(IndexCrawlConfig other) {
        // Copies the other config's strings; its key set, not the defaults, becomes this one's.
        values.putAll(other.values);
    }

    /** @return the settings by key */
    public Map<String, String> getValues() {
        // Returns a fresh copy each time, so a caller that edits the returned map leaves this
        // config unchanged.
        return new TreeMap<>(values);
    }

    /** Takes over the values of the keys of this config that the map holds. */
    public void putAll(Map<String, String> stored) {
        // Walks this config's own keys, so entries of the stored map under other keys are ignored.
        // A key that the map lacks, or maps to null, keeps its current value.
        for (String key : values.keySet()) {
            if (stored.get(key) != null) {
                // Trimming lets " true " still parse as true. A value such as "yes" is kept but
                // reads as false, since parseBoolean accepts only "true", in any letter case.
                values.put(key, stored.get(key).trim());
            }
        }
    }

    public boolean isEnabled() {
        // parseBoolean gives false for null, so a key missing from a copied map reads as off.
        return Boolean.parseBoolean(values.get(ENABLED_KEY));
    }

    public boolean isRebuildIndex() {
        return Boolean.parseBoolean(values.get(REBUILD_INDEX_KEY));
    }

    public boolean isIndexRevisions() {
        return Boolean.parseBoolean(values.get(INDEX_REVISIONS_KEY));
    }

    public boolean isIndexWorkflowTasks() {
        return Boolean.parseBoolean(values.get(INDEX_WORKFLOW_TASKS_KEY));
    }

    public boolean isIndexDeepDocumentReferences() {
        return Boolean.parseBoolean(values.get(INDEX_DEEP_DOCUMENT_REFERENCES_KEY));
    }

    @Override
    public boolean equals(Object obj) {
        // Compares text, not meaning: "TRUE" and "true" make two configs unequal, although
        // isEnabled reads both as true.
        return obj instanceof IndexCrawlConfig && values.equals(((IndexCrawlConfig) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
