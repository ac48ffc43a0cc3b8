package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.renderfw.displaydata.general.GlobalSystemListDbData;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads, in one go, what the results of one kind need to be shown.
 */
public interface DPResultLoader {

    /** @return the loaded data, as the plugin's formatters read it */
    Object load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, Set<String> ids,
            GlobalSystemListDbData globallistdata, CrawlInformationTypeEnum type, boolean doFullXmlDump, boolean extended,
            SearchTimingInfo timings, Map<String, String> context) throws IOException, SQLException;
}
