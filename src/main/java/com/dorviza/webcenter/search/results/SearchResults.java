/*
 * Parses each typed id into its type and plain id at construction and keeps the ids, the hit count
 * and the page's starting rank. Callers can then pick a page's ids for one type.
 */
package com.dorviza.webcenter.search.results;

import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * One page of what a search found: the typed ids of the items in rank order ("TYPE:id", as
 * CrawlInformationTypeEnum.toTypedId writes them), the number of hits and the 1-based rank of the
 * page's first item.
 */
public class SearchResults implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as given, not copied.
     */
    private final List<String> typedResultIds;
    private final long numHits;
    private final int startDoc;
    /**
     * Parsed pairs, in the same order as typedResultIds.
     */
    private final Vector<Pair<CrawlInformationTypeEnum, String>> results = new Vector<>();

    public SearchResults(List<String> typedResultIds, long numHits, int startDoc) {
        this.typedResultIds = typedResultIds;
        this.numHits = numHits;
        this.startDoc = startDoc;
        for (String typedId : typedResultIds) {
            int colon = typedId.indexOf(':');
            // Splits at the first colon: "TASKS:00001_7" gives (TASKS, "00001_7"). An id without a
            // colon throws StringIndexOutOfBoundsException, and an unknown prefix makes valueOf
            // throw IllegalArgumentException.
            results.add(new Pair<>(CrawlInformationTypeEnum.valueOf(typedId.substring(0, colon)), typedId.substring(colon + 1)));
        }
    }

    public List<String> getTypedResultIds() {
        return typedResultIds;
    }

    public long getNumHits() {
        return numHits;
    }

    public int getStartDoc() {
        return startDoc;
    }

    public Vector<Pair<CrawlInformationTypeEnum, String>> getResults() {
        return results;
    }

    /** @return the ids of the items of the type, in rank order */
    public List<String> getResults(CrawlInformationTypeEnum type) {
        // A filtered copy built on every call; a type without hits gives an empty list. Kinds that
        // share an index still come back under their own type.
        return results.stream().filter(p -> p.getLeft() == type).map(Pair::getRight).collect(Collectors.toList());
    }
}
