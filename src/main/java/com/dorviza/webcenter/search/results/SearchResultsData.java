/*
 * Carries the outcome of one search to whoever shows it: the SearchResults it was built with, two
 * maps that callers fill in place through their getters, and two values set after construction.
 * Everything is Serializable, so the object serializes as long as the values put into its maps do
 * too.
 */
package com.dorviza.webcenter.search.results;

import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a search hands back: the items found, a row per item shown (by typed id), the facets
 * ("db_facet": a sub-list of values per facet id, each with its "id") and the value lists.
 */
public class SearchResultsData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The form of the legacy dump of the results. */
    public enum SDKReturnType {
        XML
    }

    private final SearchResults searchResults;
    /**
     * Insertion-ordered, so rows come back in the order they were put in; the getter hands out
     * this live map, never a copy.
     */
    private final Map<String, ValueData> rowDisplayInformationList = new LinkedHashMap<>();
    private final Map<String, Serializable> additionalFieldDataMap = new HashMap<>();
    /**
     * Null until setValueListData is called, unlike the two maps above, which always exist.
     */
    private Map<String, List<SearchFieldDropdownEntry>> valueListData;
    /**
     * Null until set; its first value tells the form of the dump, and SDKReturnType.XML is the
     * only one.
     */
    private Triplet<SDKReturnType, String, List<Pair<String, String>>> sdkSearchResultsXmlBlob;

    public SearchResultsData(SearchResults searchResults) {
        this.searchResults = searchResults;
    }

    public SearchResults getSearchResults() {
        return searchResults;
    }

    public Map<String, ValueData> getRowDisplayInformationList() {
        return rowDisplayInformationList;
    }

    public Map<String, Serializable> getAdditionalFieldDataMap() {
        return additionalFieldDataMap;
    }

    public Map<String, List<SearchFieldDropdownEntry>> getValueListData() {
        return valueListData;
    }

    public void setValueListData(Map<String, List<SearchFieldDropdownEntry>> valueListData) {
        this.valueListData = valueListData;
    }

    public Triplet<SDKReturnType, String, List<Pair<String, String>>> getSdkSearchResultsXmlBlob() {
        return sdkSearchResultsXmlBlob;
    }

    public void setSdkSearchResultsXmlBlob(Triplet<SDKReturnType, String, List<Pair<String, String>>> blob) {
        this.sdkSearchResultsXmlBlob = blob;
    }
}
