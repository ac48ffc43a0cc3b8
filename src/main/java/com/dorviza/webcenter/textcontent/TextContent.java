/*
 * Serializable content that holds text per language in a sorted map and offers a hash per language
 * to notice changes. Subclasses can supply the map another way by overriding getTextByLanguage.
 */
package com.dorviza.webcenter.textcontent;

import java.util.TreeMap;

/**
 * The text of a table-content version, per language.
 */
public class TextContent extends Content {

    private static final long serialVersionUID = 1L;

    private final TreeMap<String, String> textByLanguage;

    public TextContent(String docVersionId, TreeMap<String, String> textByLanguage) {
        super(docVersionId);
        this.textByLanguage = textByLanguage;
    }

    /** @return the text of each language, by language */
    protected TreeMap<String, String> getTextByLanguage() {
        return textByLanguage;
    }

    /**
     * @return a hash of the text of each language, by language; it changes when that text changes
     */
    public TreeMap<String, Integer> getCustomhashCode() {
        TreeMap<String, Integer> hashes = new TreeMap<>();
        // Goes through getTextByLanguage, so TableContent's built map is hashed too. A null text
        // would throw NullPointerException here.
        getTextByLanguage().forEach((language, text) -> hashes.put(language, text.hashCode()));
        return hashes;
    }
}
