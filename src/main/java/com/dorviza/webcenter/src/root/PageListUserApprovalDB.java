/*
 * Lists the ids of force-submitted page list approvals by joining shared SQL fragments and passing
 * SqlRows.ids the values in placeholder order.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.SqlRows;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

/**
 * The users' approvals of the stage approvers.
 */
public class PageListUserApprovalDB {

    private static final String FORCED = "SELECT OBJECT_ID FROM WEBCENTER.WC_PAGELIST_USER_APPROVAL ua WHERE FORCE_SUBMITTED";
    /**
     * The first placeholder is onlyStarted: false makes the test true for every row, while true
     * keeps only approvals whose stage approver has non-deleted approval info in a status other
     * than 'notstarted'. This fragment comes last in each query, so its value is passed last.
     */
    private static final String STARTED = " AND (? = FALSE OR EXISTS (SELECT 1 FROM WEBCENTER.WC_COMPLEX_STAGE_APPROVER sa"
            + " JOIN WEBCENTER.WC_DOCVERSION_APPROVAL_INFO ai ON ai.OBJECT_ID = sa.APPROVAL_INFO_ID WHERE sa.OBJECT_ID ="
            + " ua.STAGE_APPROVER_ID AND ai.DELETED = FALSE AND ai.STAGE_STATUS_ID <> 'notstarted'))";

    /**
     * @param onlyStarted only those of stages that started
     * @return the ids of the force-submitted approvals that are not deleted
     */
    public Collection<String> listNonDeletedIDsForForceSubmittedApprovals(AppContext ctx, boolean onlyStarted) throws SQLException {
        return SqlRows.ids(ctx, FORCED + " AND DELETED = FALSE" + STARTED + " ORDER BY OBJECT_ID", onlyStarted);
    }

    /**
     * @return the ids of the force-submitted approvals modified in the window, with those deleted in
     *         it when includeDeleted
     */
    public Collection<String> listIDsForIndexRebuildForForceSubmittedApprovals(AppContext ctx, boolean onlyStarted,
            long from, long to, boolean includeDeleted) throws SQLException {
        // AND binds before OR: a row matches when it is not deleted and was modified in the
        // window, or when includeDeleted is true and it was deleted in the window. The bounds are
        // inclusive and are turned from milliseconds into Timestamps.
        return SqlRows.ids(ctx, FORCED + " AND (DELETED = FALSE AND MODIFIED BETWEEN ? AND ? OR ? AND DELETED_TIME BETWEEN ? AND ?)"
                + STARTED + " ORDER BY OBJECT_ID", new Timestamp(from), new Timestamp(to), includeDeleted,
                new Timestamp(from), new Timestamp(to), onlyStarted);
    }
}
