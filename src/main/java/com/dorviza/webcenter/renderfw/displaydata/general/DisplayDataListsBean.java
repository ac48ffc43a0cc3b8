/*
 * Reads the requested value lists into a GlobalSystemListDbData, then turns them into dropdown
 * entries. loadGlobalSystemData runs one query for each known list name and keeps the rows as
 * value-to-label maps. generateDropdownListData walks the names again and copies each loaded map
 * into entries. The second call reads only what the first stored, so it needs the data object that
 * the load returned.
 */
package com.dorviza.webcenter.renderfw.displaydata.general;

import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Loads the system value lists a search display names (SVL_TASKTYPE: the task types) and turns them
 * into dropdown entries. Other names have no list.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DisplayDataListsBean {

    /**
     * Each query must return the value in column 1 and the label in column 2.
     */
    private static final Map<String, String> LIST_SQL = Map.of(
            "SVL_TASKTYPE", "SELECT OBJECT_ID, NAME FROM WEBCENTER.WC_TASK_TYPE ORDER BY NAME");

    public GlobalSystemListDbData loadGlobalSystemData(AppContext ctx, String userSessionId, String userID, Set<String> lists, SearchTimingInfo timings) {
        GlobalSystemListDbData data = new GlobalSystemListDbData();
        // A null set returns an empty data object rather than null, and it starts no timer.
        if (lists == null) {
            return data;
        }
        timings.startTimer("load value lists");
        for (String list : lists) {
            if (LIST_SQL.containsKey(list)) {
                // Insertion order keeps the rows in the query's ORDER BY NAME order, and that
                // becomes the dropdown order.
                Map<String, String> values = new LinkedHashMap<>();
                try (PreparedStatement stmt = ctx.getConnection().prepareStatement(LIST_SQL.get(list));
                        ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // A repeated value keeps its first position but takes the label of its
                        // last row.
                        values.put(rs.getString(1), rs.getString(2));
                    }
                } catch (SQLException e) {
                    // Any SQL failure ends the whole load, and none of the lists read so far is
                    // returned.
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                }
                // Names without a query get no entry at all, so the dropdown step skips them.
                data.valueLists.put(list, values);
            }
        }
        timings.stopTimer("load value lists");
        return data;
    }

    /** Puts the entries of each loaded list of the names into out, under the list's name. */
    public void generateDropdownListData(GlobalSystemListDbData data, Set<String> lists, Map<String, List<SearchFieldDropdownEntry>> out) {
        if (lists == null) {
            return;
        }
        for (String list : lists) {
            Map<String, String> values = data.valueLists.get(list);
            // A name the load skipped or never got adds nothing to out and leaves any entry
            // already under that name.
            if (values != null) {
                List<SearchFieldDropdownEntry> entries = new ArrayList<>();
                values.forEach((value, label) -> entries.add(new SearchFieldDropdownEntry(value, label)));
                out.put(list, entries);
            }
        }
    }
}
