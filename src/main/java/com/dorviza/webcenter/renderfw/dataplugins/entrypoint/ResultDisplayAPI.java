/*
 * Turns a page of search hits into display rows. Hit ids are grouped by type, and each type gets
 * its own data plugin, which supplies a bulk loader and formatters. The main formatters then name
 * related extended items, which are grouped and bulk-loaded the same way, so their data is ready
 * when the rows are built. Optionally a legacy XML blob is produced from one type. Finally each
 * visible hit becomes a ValueData row keyed by its typed id and carrying conditional formatting
 * styles, with timers on the shared SearchTimingInfo around each phase.
 */
package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatterExtended;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.displaydata.general.GlobalSystemListDbData;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldInstancingType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDisplayColumns;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.EvalContext;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

public class ResultDisplayAPI {
  
  public static ResultDisplayAPI create() {
    return new ResultDisplayAPI();
  }
  
  /**
   * Fills searchResultsReturnData in place: the legacy XML blob when doFullXmlDump is set, and the
   * rows in getRowDisplayInformationList. If the typed id list is null or empty, or there are zero
   * hits, only the outer timer runs and no data is loaded.
   */
  public void collectResultDisplayInformation(AppContext ctx,
      String userSessionId, String userID, SearchUser searchuser, 
      SearchInformationProvider info, SearchDisplayColumns columns, 
      SearchConditionalFormattingConfiguration conditionalFormattingConfiguration,
      final SearchResultsData searchResultsReturnData,
      boolean doFullXmlDump,
      SearchTimingInfo timings,
      Map<String, String> context,
      GlobalSystemListDbData globallistdata
  ) throws IOException, SQLException {

    timings.startTimer("process results table");
    
    // Collect the fields to display
    List<SearchField> displayedFields = new ArrayList<>();
    Map<SearchFieldSectionEnum, List<SearchField>> fieldsPerSection = new HashMap<>();
    // fieldsPerSection gets a list, possibly empty, for every section, so the NORMAL and EXTENDED
    // lookups below always find a list.
    getFieldsToDisplay(info, columns, conditionalFormattingConfiguration, displayedFields, fieldsPerSection);
    
    // The null test comes first, so the size call is never made on a null list.
    if ((searchResultsReturnData.getSearchResults().getTypedResultIds() != null) && 
        (searchResultsReturnData.getSearchResults().getNumHits() > 0) &&
        (searchResultsReturnData.getSearchResults().getTypedResultIds().size() > 0)) 
    {    
      // Collect the data of the items.
      Vector<Pair<CrawlInformationTypeEnum, String>> results = searchResultsReturnData.getSearchResults().getResults();  
      
      // Find the data plugins needed to load main data + extensions
      Map<CrawlInformationTypeEnum, Set<String>> resultsPerType = new HashMap<>();
      Map<CrawlInformationTypeEnum, DPResultLoader> loaders = new HashMap<>();
      Map<CrawlInformationTypeEnum, DPResultFormatter> formatters = new HashMap<>();
      Map<CrawlInformationTypeEnum, DPXmlDumpFormatter> xmlDumpFormatters = new HashMap<>();
      // A plugin and its loader, formatter and XML formatter are made once per distinct type, on
      // the first id of that type. Later ids of the same type only join its set, so duplicate ids
      // collapse into one load.
      for(Pair<CrawlInformationTypeEnum, String> resultIdPair : results) {
        if(!resultsPerType.containsKey(resultIdPair.getLeft())) {
          resultsPerType.put(resultIdPair.getLeft(), new HashSet<>());
          DataPlugin dataPlugin = DataPluginFactory.get(resultIdPair.getLeft());
          loaders.put(resultIdPair.getLeft(), dataPlugin.makeResultLoader());
          formatters.put(resultIdPair.getLeft(), dataPlugin.makeResultFormatter());
          xmlDumpFormatters.put(resultIdPair.getLeft(), dataPlugin.makeXmlDumpFormatter()); 
        }
        resultsPerType.get(resultIdPair.getLeft()).add(resultIdPair.getRight());
      }
      
      // Load the main data of the items
      Map<CrawlInformationTypeEnum, Object> loadedBulkData = new HashMap<>();
      for(Map.Entry<CrawlInformationTypeEnum, Set<String>> entry : resultsPerType.entrySet()) {
        DPResultLoader loader = loaders.get(entry.getKey());
        // Each loader receives every id of its type in one call, plus only the NORMAL-section
        // fields. The false flag marks this as the main load. The returned object is opaque here
        // and is only handed back to the same type's formatter.
        loadedBulkData.put(entry.getKey(), loader.load(ctx, userSessionId, userID, searchuser, fieldsPerSection.get(SearchFieldSectionEnum.NORMAL), entry.getValue(), globallistdata, entry.getKey(), doFullXmlDump, false, timings, context));
      }
      
      // Look for extensions
      Map<CrawlInformationTypeEnum, Set<String>> extendedResultsPerType = new HashMap<>();
      Map<CrawlInformationTypeEnum, DPResultLoader> extendedLoaders = new HashMap<>();
      Map<CrawlInformationTypeEnum, DPResultFormatter> extendedFormatters = new HashMap<>();
      Map<CrawlInformationTypeEnum, DPXmlDumpFormatterExtended> extendedXmlDumpFormatters = new HashMap<>();
      // Extended ids come from the main formatter reading the bulk data just loaded, so this pass
      // must run after the main load.
      for(Pair<CrawlInformationTypeEnum, String> resultIdPair : results) {
        DPResultFormatter formatter = formatters.get(resultIdPair.getLeft());
        
        List<Pair<CrawlInformationTypeEnum, String>> extendedIds = formatter.getExtendedIds(resultIdPair.getRight(), loadedBulkData.get(resultIdPair.getLeft()), resultIdPair.getLeft());
        if(extendedIds != null) {
          for(Pair<CrawlInformationTypeEnum, String> extendedResultIdPair : extendedIds) {
            if(!extendedResultsPerType.containsKey(extendedResultIdPair.getLeft())) {
              extendedResultsPerType.put(extendedResultIdPair.getLeft(), new HashSet<>());
              DataPlugin dataPlugin = DataPluginFactory.get(extendedResultIdPair.getLeft());
              extendedLoaders.put(extendedResultIdPair.getLeft(), dataPlugin.makeResultLoader());
              extendedFormatters.put(extendedResultIdPair.getLeft(), dataPlugin.makeResultFormatter());
              // Extended types use the extended variant of the XML dump formatter, unlike the main
              // types.
              extendedXmlDumpFormatters.put(extendedResultIdPair.getLeft(), dataPlugin.makeXmlDumpExtendedFormatter());
            }
            extendedResultsPerType.get(extendedResultIdPair.getLeft()).add(extendedResultIdPair.getRight());
          }
        }
      }

      // Load the extended data of the items
      Map<CrawlInformationTypeEnum, Object> loadedExtendedBulkData = new HashMap<>();
      for(Map.Entry<CrawlInformationTypeEnum, Set<String>> entry : extendedResultsPerType.entrySet()) {
        DPResultLoader loader = extendedLoaders.get(entry.getKey());
        // Mirrors the main load, but with EXTENDED-section fields and the flag set to true.
        loadedExtendedBulkData.put(entry.getKey(), loader.load(ctx, userSessionId, userID, searchuser, fieldsPerSection.get(SearchFieldSectionEnum.EXTENDED), entry.getValue(), globallistdata, entry.getKey(), doFullXmlDump, true, timings, context));
      }

      // Structure the output for the legacy search API.
      if(doFullXmlDump) {
        timings.startTimer("restructuring data - legacy format");    
        
        // The legacy dump covers a single main type: the first key returned by the HashMap's
        // iteration. With several types present, that choice follows hash order, not result order.
        Map.Entry<CrawlInformationTypeEnum, DPXmlDumpFormatter> xmlDumpFormatterData = xmlDumpFormatters.entrySet().iterator().next();
        CrawlInformationTypeEnum xmlDumpType = xmlDumpFormatterData.getKey();
        DPXmlDumpFormatter xmlDumpFormatter = xmlDumpFormatterData.getValue();
        
        // At most one extended type feeds the dump. With no extended ids, both its formatter and
        // its data are passed as null.
        CrawlInformationTypeEnum extendedXmlDumpType = extendedResultsPerType.size() > 0? extendedResultsPerType.keySet().iterator().next(): null;
        
        Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> sdkResult = xmlDumpFormatter.formatSDKSearchResults(
            searchResultsReturnData.getSearchResults().getResults(xmlDumpType), loadedBulkData.get(xmlDumpType), 
            extendedXmlDumpType != null? extendedXmlDumpFormatters.get(extendedXmlDumpType) : null, extendedXmlDumpType != null? loadedExtendedBulkData.get(extendedXmlDumpType): null);
        searchResultsReturnData.setSdkSearchResultsXmlBlob(sdkResult);
        
        timings.stopTimer("restructuring data - legacy format");
      }
      
      // Structure data in the new format
      timings.startTimer("restructuring data");

      // Subtracting one offsets the pre-increment in the row loop, so the first row's result_index
      // equals getStartDoc(). For example, startDoc 21 numbers the rows 21, 22, 23.
      generateSearchResultsTableData(searchResultsReturnData.getSearchResults().getStartDoc() - 1, info, results, formatters, loadedBulkData, extendedFormatters, loadedExtendedBulkData, conditionalFormattingConfiguration, searchResultsReturnData.getRowDisplayInformationList());
      
      timings.stopTimer("restructuring data");

    }
    timings.stopTimer("process results table");
  }

  /**
   * Gathers field ids from conditional formatting first, then from the display columns, and keeps
   * the first occurrence of each resolved field id. Ids the provider can't find are dropped
   * silently. Both output collections are filled in place, and every section gets a list even when
   * no field falls into it.
   */
  private void getFieldsToDisplay(
      SearchInformationProvider info, 
      SearchDisplayColumns columns,
      SearchConditionalFormattingConfiguration conditionalFormattingConfiguration,
      List<SearchField> outAllFields,
      Map<SearchFieldSectionEnum, List<SearchField>> outFieldsPerSection) {
    Set<String> uniqueFieldIds = new HashSet<>();
    for(SearchFieldSectionEnum section : SearchFieldSectionEnum.values()) {
      outFieldsPerSection.put(section, new ArrayList<>());
    }
    Collection<String> fieldIds = new ArrayList<>();
    fieldIds.addAll(SearchModelUtilsShared.collectAllFieldIdsInConditionalFormatting(conditionalFormattingConfiguration));
    fieldIds.addAll(columns.getList().stream().map(c -> c.getFieldId()).collect(Collectors.toList()));
    for(String fieldId : fieldIds) {
      SearchField f = info.getFields().findFieldInformationByFieldId(fieldId);
      if(f != null) {
        Pair<String, Integer> instanceIdSplit = info.getFields().splitFieldInstanceIdString(f.getFieldId());
        // When the split yields an instance number and the field is single-information
        // multi-configuration, the base field replaces the instance. Several instances of one such
        // field therefore collapse into a single entry under the base id.
        if(instanceIdSplit.getRight() != null && f.getInstancingType()==SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION) {
          // For a field instance with multiple configurations, use the base field found in the split result.
          f = info.getFields().findFieldInformationByFieldId(instanceIdSplit.getLeft());
        }
        if(!uniqueFieldIds.contains(f.getFieldId())) {
          outAllFields.add(f);
          outFieldsPerSection.get(f.getSection()).add(f);
          uniqueFieldIds.add(f.getFieldId());
        }
      }
    }
  }
  
  /**
   * Walks the hits in result order and builds one row for each visible, valid item. Each row is
   * stored in outputDataMap under its typed id, so a later row with the same key replaces an
   * earlier one.
   */
  private void generateSearchResultsTableData(
      int startResultIndex,
      SearchInformationProvider info,
      Vector<Pair<CrawlInformationTypeEnum, String>> ids,
      Map<CrawlInformationTypeEnum, DPResultFormatter> formatters,
      Map<CrawlInformationTypeEnum, Object> data,
      Map<CrawlInformationTypeEnum, DPResultFormatter> extendedFormatters,
      Map<CrawlInformationTypeEnum, Object> extendedData,
      SearchConditionalFormattingConfiguration conditionalFormattingConfiguration,
      Map<String, ValueData> outputDataMap) 
  {
    int resultIndex = startResultIndex;
    for(Pair<CrawlInformationTypeEnum, String> idPair: ids) {
      // The index advances before any skip, so hidden or invalid hits still use up a number and
      // the visible rows can show gaps, for example 21 then 23.
      ++resultIndex;
      String id = idPair.getRight();
      CrawlInformationTypeEnum type = idPair.getLeft();
      Object typeData = data.get(type);
      DPResultFormatter formatter = formatters.get(type);
      
      // Check extended
      List<Pair<CrawlInformationTypeEnum, String>> extendedIds = formatter.getExtendedIds(id, typeData, type);
      boolean hasPermissions = false;
      if(extendedIds != null) {
        for(Pair<CrawlInformationTypeEnum, String> extendedIdPair: extendedIds) {
          String extendedId = extendedIdPair.getRight();
          CrawlInformationTypeEnum extendedType = extendedIdPair.getLeft();
          Object extendedTypeData = extendedData.get(extendedType);
          DPResultFormatter extendedFormatter = extendedFormatters.get(extendedType);
          // Aggregate has permission
          hasPermissions |= extendedFormatter.hasViewPermission(extendedId, extendedTypeData, extendedType, type, false);
        }
      }
      hasPermissions = formatter.hasViewPermission(id, typeData, type, type, hasPermissions);
      if(!hasPermissions) {
        continue;
      }

      ValueData row = new ValueData();
      row.setValue("result_index", "" + resultIndex);
      row.setValue("itemmain", type.toTypedId(id));
      // The main item fills cells at position 0. A false result drops the row before any extended
      // cells are added.
      boolean validItem = formatter.fillRowCells(id, row, typeData, type, type, 0);
      if(!validItem) {
        continue;
      }
      
      // Add extended
      if(extendedIds != null) {
        
        // indexInRow advances only when an extended item fills its cells successfully, so each
        // valid item takes the next free position.
        int indexInRow = 0;
        for(Pair<CrawlInformationTypeEnum, String> extendedIdPair: extendedIds) {
          String extendedId = extendedIdPair.getRight();
          CrawlInformationTypeEnum extendedType = extendedIdPair.getLeft();
          Object extendedTypeData = extendedData.get(extendedType);
          DPResultFormatter extendedFormatter = extendedFormatters.get(extendedType);
          // Special handling for the main extended id.
          if(indexInRow == 0) {
            row.setValue("itemextended", extendedType.toTypedId(extendedId));
          }
          // An extended item the user can't view adds no cells, but the row itself is kept.
          if(!extendedFormatter.hasViewPermission(extendedId, extendedTypeData, extendedType, type, false)) {
            continue;
          }
          boolean validExtended = extendedFormatter.fillRowCells(extendedId, row, extendedTypeData, extendedType, type, indexInRow);
          if(validExtended) {
            ++indexInRow;
          }
        }
      }
      
      // Add condition formatting
      {
        // Runs after all cells are filled, so conditions can read both main and extended values
        // from the row.
        addConditionalFormattingData(info, conditionalFormattingConfiguration, row);
      }
      
      outputDataMap.put(type.toTypedId(id), row);
    }
  }
  
  /**
   * For the row style, the first matching rule that has a formatting wins. For cells, the first
   * matching rule that names a field sets that field's style. Rules with a null condition are
   * skipped, and each condition is evaluated against the row's current values.
   */
  private void addConditionalFormattingData(SearchInformationProvider info, SearchConditionalFormattingConfiguration conditionalFormattingConfiguration, ValueData itemInfo) {

    SearchConditionalFormattingRules cellRules = conditionalFormattingConfiguration.getCellRules();
    SearchConditionalFormattingRules rowRules = conditionalFormattingConfiguration.getRowRules();

    String rowStyle = null;
    for(SearchConditionalFormattingRule conditionalFormattingRule : rowRules.getRules()) {
      Condition condition = conditionalFormattingRule.getCondition();
      // A matching rule with null formatting doesn't end the search; later rules are still tried.
      if(condition == null || !condition.eval(new EvalContext(itemInfo, info))) {
        continue;
      }
      Formatting formatting = conditionalFormattingRule.getFormatting();
      if(formatting != null) {
        rowStyle = formatting.getStyle();
        break;
      }
    }

    Map<String, String> fieldIdsToStyle = new HashMap<>();
    for(SearchConditionalFormattingRule conditionalFormattingRule : cellRules.getRules()) {
      Condition condition = conditionalFormattingRule.getCondition();
      if(condition == null || !condition.eval(new EvalContext(itemInfo, info))) {
        continue;
      }
      Formatting formatting = conditionalFormattingRule.getFormatting();
      // Only CellFormatting rules can style cells; other formatting kinds are ignored, and the
      // instanceof check also rejects null.
      if(formatting != null && formatting instanceof CellFormatting) {
        CellFormatting cellFormatting = (CellFormatting)formatting;
        List<String> fieldIds = cellFormatting.getFieldIds();
        for(String fieldId : fieldIds) {
          // Earlier rules take priority: once a field has a style, later matching rules can't
          // override it.
          if(!fieldIdsToStyle.containsKey(fieldId)) {
            String style = cellFormatting.getStyle();
            fieldIdsToStyle.put(fieldId, style);
          }
        }
      }
    }

    // This entry is added to every row, even when no rule matched, in which case it holds no
    // values.
    ValueData conditionalFormatting = itemInfo.addNewItemToList("conditionalformatting");
    if(rowStyle != null) {
      conditionalFormatting.setValue("row", rowStyle);
    }
    for(Map.Entry<String, String> fieldIdToStyle : fieldIdsToStyle.entrySet()) {
      String fieldId = fieldIdToStyle.getKey();
      String style = fieldIdToStyle.getValue();
      conditionalFormatting.setValue(fieldId, style);
    }

  }

}
