/*
 * Formats the given result ids, in order, from the bulk data a result loader produced, into a
 * return type, a text and a list of string pairs.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Writes the results of one kind in the legacy dump form.
 */
public interface DPXmlDumpFormatter {

    Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> formatSDKSearchResults(List<String> ids, Object bulkData,
            DPXmlDumpFormatterExtended extendedFormatter, Object extendedBulkData) throws IOException, SQLException;
}
