/*
 * Reads the bulk data that the matching DPResultLoader returned, result by result, to decide
 * whether each result may be seen and to fill its row.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.List;

/**
 * Turns the loaded data of a result into the cells of its row.
 */
public interface DPResultFormatter {

    /** @return the items the result links to, or null */
    List<Pair<CrawlInformationTypeEnum, String>> getExtendedIds(String id, Object bulkData, CrawlInformationTypeEnum type);

    /**
     * In DPIndexDocumentResults, true grants the view to any loaded result, as the administrator
     * flag does.
     */
    boolean hasViewPermission(String id, Object bulkData, CrawlInformationTypeEnum type, CrawlInformationTypeEnum mainType, boolean extendedGranted);

    /** @return false when the result is not to be shown */
    boolean fillRowCells(String id, ValueData row, Object bulkData, CrawlInformationTypeEnum type, CrawlInformationTypeEnum mainType, int indexInRow);
}
