/*
 * Assembles what a search result page needs beyond the raw hits, in a fixed order. It loads the
 * global value lists, has the facets bean resolve facet IDs into objects, lets the result display
 * plugin fill in the rows, then labels the facets and attaches dropdown data. SearchResultsData
 * carries the results through every step: each step reads from it or writes into it. The
 * GlobalSystemListDbData loaded first is handed to every later step. A second entry point runs
 * only the list loading and dropdown conversion and returns the map directly.
 */
package com.dorviza.webcenter.renderfw.displaydata;

import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.ResultDisplayAPI;
import com.dorviza.webcenter.renderfw.displaydata.general.DisplayDataFacetsBean;
import com.dorviza.webcenter.renderfw.displaydata.general.DisplayDataListsBean;
import com.dorviza.webcenter.renderfw.displaydata.general.GlobalSystemListDbData;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchDisplayColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class SearchDisplayDataBean {

    /* internal beans */
    @EJB
    private DisplayDataListsBean listsDataBean = null;
    @EJB
    private DisplayDataFacetsBean facetsDataBean = null;


    /**
     * Collects the information needed to display search results: value lists, facet data and result display data.
     */
    public void collectDisplayResultsInformation(AppContext ctx, String userSessionId, SearchUser searchuser, SearchInformationProvider info,
                                                 SearchDisplayColumns columns, SearchConditionalFormattingConfiguration conditionalFormattingConfiguration,
                                                 Set<String> valueListDependencies, SearchResultsData searchResultsReturnData, boolean doFullXmlDump, SearchTimingInfo timings,
                                                 Map<String, String> context, SearchExecutionContext executionContext) {
        // The same timer key is rebuilt for the stop call at the end, and the two strings must
        // match to pair up. If an exception leaves the try block, that stop call is not reached.
        timings.startTimer("SearchDisplayDataBean.collectSearchResultsInformation(" + info.getInformationType().toString() + ")");

        String userID = searchuser.getUserId();
        try{
            // A null dependency set becomes an empty one, so the copy below and the dropdown
            // generation can iterate it without a null check.
            if (valueListDependencies == null){
                valueListDependencies = Collections.emptySet();
            }
            // copy all registered ValueList names into local functional variable
            Set<String> allGlobalListsToLoad = new HashSet<>(valueListDependencies);
            // special case: if ApprovalTasks in list, then add the ValueList
            if (info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS && searchResultsReturnData.getSearchResults() != null && searchResultsReturnData.getSearchResults().getResults(CrawlInformationTypeEnum.TASKS).size() > 0) {
                // SVL_TASKTYPE is added only to the set that is loaded, not to
                // valueListDependencies. The dropdown generation below gets the original set. For
                // example, dependencies {A} with task results present loads {A, SVL_TASKTYPE}, but
                // the dropdown call still receives {A}.
                allGlobalListsToLoad.add("SVL_TASKTYPE");
            }
            // load the data for listDependencies
            GlobalSystemListDbData globallistdata = listsDataBean.loadGlobalSystemData(ctx, userSessionId, userID, allGlobalListsToLoad, timings);
            // load facet display data
            this.facetsDataBean.loadFacetResultData(ctx, userSessionId, userID, info, searchResultsReturnData, globallistdata, timings);
            // collect all the result display information
            ResultDisplayAPI.create().collectResultDisplayInformation(ctx, userSessionId, userID, searchuser, info, columns, conditionalFormattingConfiguration, searchResultsReturnData, doFullXmlDump, timings, context, globallistdata);
            // fill the facets with labels from the loaded data
            timings.startTimer("load additional facet information");
            // Must run after loadFacetResultData, which fills the users, groups, companies,
            // projects, folders and element types in globallistdata that the labels are looked up
            // from.
            facetsDataBean.generateAdditionalSearchFacetData(searchResultsReturnData, info, globallistdata, executionContext);
            timings.stopTimer("load additional facet information");

            // A fresh map is filled in place by generateDropdownListData and then stored on the
            // results object.
            Map<String, List<SearchFieldDropdownEntry>> valueListData = new HashMap<>();

            listsDataBean.generateDropdownListData(globallistdata, valueListDependencies, valueListData);

            searchResultsReturnData.setValueListData(valueListData);

        } catch (IllegalArgumentException ex){
            // Argument, IO and SQL exceptions are each rethrown as WebCenterRemoteException with
            // their own tag, keeping only the original message.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (IOException ex){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }

        timings.stopTimer("SearchDisplayDataBean.collectSearchResultsInformation(" + info.getInformationType().toString() + ")");
    }

    /**
     * Collects only the dropdown value list data for the given value list dependencies.
     */
    public Map<String, List<SearchFieldDropdownEntry>> collectListInformationOnly(AppContext ctx, String userSessionId, AccessControlObject userObject, Set<String> valueListDependencies, SearchTimingInfo timings) {
        // Skips facets and result display entirely. The same dependency set is used for loading
        // and for dropdown generation, so no task type list is added here.
        timings.startTimer("SearchDisplayDataBean.collectListInformationOnly");
        String userID = userObject.getUserId();

        GlobalSystemListDbData globallistdata = listsDataBean.loadGlobalSystemData(ctx, userSessionId, userID, valueListDependencies, timings);

        // The nested "restructuring data" timer is stopped before the outer method timer, keeping
        // the timings properly nested.
        timings.startTimer("restructuring data");

        Map<String, List<SearchFieldDropdownEntry>> valueListData = new HashMap<>();

        listsDataBean.generateDropdownListData(globallistdata, valueListDependencies, valueListData);

        timings.stopTimer("restructuring data");
        timings.stopTimer("SearchDisplayDataBean.collectListInformationOnly");
        return valueListData;
    }

}
