/*
 * Wraps a Lucene Document so that the index API passes one item type.
 */
package com.dorviza.webcenter.renderfw.engine.api;

import org.apache.lucene.document.Document;

/**
 * An item's document, as the index stores it; what is put into it later still goes in.
 */
public class IndexableItem {

    /**
     * Held by reference, and getDocument returns this same object.
     */
    private final Document document;

    public IndexableItem(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
