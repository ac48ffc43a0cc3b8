package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.ProjDocGroupVPermView;
import com.dorviza.webcenter.src.root.view.ProjDocUserVPermView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.SqlRows;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Who may view the project documents.
 */
public class ProjectDocDB {

    /**
     * @param onlyViewable only the rows that grant view permission
     * @return the groups' rows of the documents
     */
    public FetchResult<List<ProjDocGroupVPermView>> loadVPermGroupsByProjDocIds(FetchHandler fh, AppContext ctx,
            Set<String> projDocIds, boolean onlyViewable) {
        return fh.fetch(() -> {
            List<ProjDocGroupVPermView> out = new ArrayList<>();
            for (String id : projDocIds) {
                for (Object[] row : SqlRows.query(ctx, "SELECT GROUP_ID, VIEW_PERMISSION FROM WEBCENTER.WC_PROJDOC_GROUP_PERM"
                        + " WHERE PROJDOC_ID = ? AND (VIEW_PERMISSION OR ? = FALSE) ORDER BY GROUP_ID", id, onlyViewable)) {
                    out.add(new ProjDocGroupVPermView((String) row[0], (Boolean) row[1]));
                }
            }
            return out;
        });
    }

    /**
     * @param withRoleRows also the rows that come from a role
     * @return the users' rows of the documents
     */
    public FetchResult<List<ProjDocUserVPermView>> loadVPermUsersByProjDocIds(FetchHandler fh, AppContext ctx,
            Set<String> projDocIds, boolean withRoleRows) {
        return fh.fetch(() -> {
            List<ProjDocUserVPermView> out = new ArrayList<>();
            for (String id : projDocIds) {
                for (Object[] row : SqlRows.query(ctx, "SELECT USER_ID, VIEW_PERMISSION, ROLE_ID FROM WEBCENTER.WC_PROJDOC_USER_PERM"
                        + " WHERE PROJDOC_ID = ? AND (ROLE_ID IS NULL OR ? = TRUE) ORDER BY USER_ID", id, withRoleRows)) {
                    out.add(new ProjDocUserVPermView((String) row[0], (Boolean) row[1], (String) row[2]));
                }
            }
            return out;
        });
    }
}
