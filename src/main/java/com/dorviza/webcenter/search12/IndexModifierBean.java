/*
 * Turns a change to a project, document version, stage, approver or approval into the object ids
 * whose index entries must be refreshed, and queues those ids on the crawl through
 * IndexCrawlDispatchMgr. Each public method picks a crawl type, then either passes a known id
 * straight on or runs a query through ids() to collect the affected ids. The two query heads share
 * the aliases ai and sa, so one where clause serves both the plain query and the forced-approval
 * query. Queries run on the caller's AppContext, except in updateForceApprovalByStage, which runs
 * later on the crawl's load queue in a context of its own.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.SqlRows;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Re-indexes what changed: finds the ids of the items a change touches and queues them to the
 * crawl. The items are loaded again, so a changed item's document changes and a removed item's
 * document goes. Nothing is queued while crawling is off.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class IndexModifierBean {

    private static final Logger log = LogMgr.getLogger(IndexModifierBean.class);

    /**
     * Ends in WHERE so that callers append one condition over the aliases sa or ai, such as
     * "ai.STAGE_ID = ?".
     */
    private static final String APPROVERS = "SELECT sa.OBJECT_ID FROM WEBCENTER.WC_COMPLEX_STAGE_APPROVER sa"
            + " JOIN WEBCENTER.WC_DOCVERSION_APPROVAL_INFO ai ON ai.OBJECT_ID = sa.APPROVAL_INFO_ID WHERE ";
    /**
     * Ends after FORCE_SUBMITTED AND, so the same condition appended to APPROVERS narrows this
     * query to the force-submitted user approvals of the matching stage approvers.
     */
    private static final String FORCED = "SELECT ua.OBJECT_ID FROM WEBCENTER.WC_PAGELIST_USER_APPROVAL ua"
            + " JOIN WEBCENTER.WC_COMPLEX_STAGE_APPROVER sa ON sa.OBJECT_ID = ua.STAGE_APPROVER_ID"
            + " JOIN WEBCENTER.WC_DOCVERSION_APPROVAL_INFO ai ON ai.OBJECT_ID = sa.APPROVAL_INFO_ID WHERE ua.FORCE_SUBMITTED AND ";

    @EJB
    private CrawlSingleton crawlSingleton;

    @EJB
    private ContextPoviderBean cp;

    /**
     * Re-indexes the document version; from level 2 on also its approvals, which show its
     * document.
     */
    public void updateDocVersionByID(AppContext ctx, String docVersionID, int level) {
        // The version itself is queued at every level; below 2 nothing else is, and its forced
        // approvals are never queued from here.
        modify(CrawlInformationTypeEnum.DOCVERSIONS, Collections.singleton(docVersionID));
        if (level >= 2) {
            updateApprovals(ctx, "ai.DOCVERSION_ID = ?", docVersionID, false);
        }
    }

    /** Re-indexes the approvers of the stage, and with updateForceApproval its forced approvals. */
    public void updateApprovalByStage(AppContext ctx, String stageID, boolean updateForceApproval) {
        updateApprovals(ctx, "ai.STAGE_ID = ?", stageID, updateForceApproval);
    }

    public void updateApprovalByDocument(AppContext ctx, String documentID, boolean updateForceApproval) {
        updateApprovals(ctx, "ai.DOCUMENT_ID = ?", documentID, updateForceApproval);
    }

    public void updateApprovalByDocVersion(AppContext ctx, String docVersionID, boolean updateForceApproval) {
        updateApprovals(ctx, "ai.DOCVERSION_ID = ?", docVersionID, updateForceApproval);
    }

    public void updateApprovalByProject(AppContext ctx, String projectID, boolean updateForceApproval) {
        updateApprovals(ctx, "ai.PROJECT_ID = ?", projectID, updateForceApproval);
    }

    /**
     * Re-indexes the approvals assigned to the user or to the group; the deleted ones too with
     * includeDeleted.
     */
    public void updateApprovalsByApprover(AppContext ctx, String userID, String groupID, boolean includeDeleted) {
        // With includeDeleted false this reads (sa.USER_ID = ? OR sa.GROUP_ID = ?) AND sa.DELETED
        // = FALSE; userID binds the first placeholder and groupID the second.
        String where = "(sa.USER_ID = ? OR sa.GROUP_ID = ?)" + (includeDeleted ? "" : " AND sa.DELETED = FALSE");
        modify(CrawlInformationTypeEnum.STAGEAPPROVER, ids(ctx, APPROVERS + where, userID, groupID));
    }

    /** Re-indexes the stage approver. */
    public void updateApprovalByApprover(String stageApproverID) {
        modify(CrawlInformationTypeEnum.STAGEAPPROVER, Collections.singleton(stageApproverID));
    }

    /** Re-indexes, on the crawl's load queue, the approvals of the stage that were forced through. */
    public void updateForceApprovalByStage(String stageID) {
        // The work is only handed to the crawl's load queue, so this returns before anything is
        // queried, and the query gets its context from cp because the method takes none.
        crawlSingleton.asyncIndexLoadQueue(() -> {
            try {
                cp.execInContext(ctx -> {
                    modify(CrawlInformationTypeEnum.FORCESTAGEAPPROVER, ids(ctx, FORCED + "ai.STAGE_ID = ?", stageID));
                    return null;
                });
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to re-index the forced approvals of stage " + stageID, e);
            }
        });
    }

    /**
     * Re-indexes the project; with withDocVersions also its document versions, with
     * withApprovals its approvals.
     */
    public void updateProject(AppContext ctx, String projectID, boolean withDocVersions, boolean withApprovals) {
        modify(CrawlInformationTypeEnum.PROJECTS, Collections.singleton(projectID));
        if (withDocVersions) {
            modify(CrawlInformationTypeEnum.DOCVERSIONS, ids(ctx, "SELECT v.OBJECT_ID FROM WEBCENTER.WC_DOC_VERSION v JOIN"
                    + " WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = v.DOCUMENT_ID WHERE d.PROJECT_ID = ?", projectID));
        }
        if (withApprovals) {
            // Passes true, so a project's forced approvals are queued along with its approvals.
            updateApprovalByProject(ctx, projectID, true);
        }
    }

    private void updateApprovals(AppContext ctx, String where, String id, boolean updateForceApproval) {
        modify(CrawlInformationTypeEnum.STAGEAPPROVER, ids(ctx, APPROVERS + where, id));
        if (updateForceApproval) {
            modify(CrawlInformationTypeEnum.FORCESTAGEAPPROVER, ids(ctx, FORCED + where, id));
        }
    }

    /**
     * Turns a SQLException into the unchecked WebCenterRemoteException tagged
     * UNKNOWNSQLEXCEPTION_TAG, so callers, the lambda in updateForceApprovalByStage included,
     * declare no SQLException.
     */
    private static Collection<String> ids(AppContext ctx, String sql, Object... values) {
        try {
            return SqlRows.ids(ctx, sql, values);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /** Queues the ids to the crawl of the type, once the crawl has set up its index. */
    private static void modify(CrawlInformationTypeEnum type, Collection<String> ids) {
        // Returns quietly when there are no ids or when the dispatch manager knows no index by the
        // type's name, so changes made before that index exists are dropped.
        if (ids.isEmpty() || !IndexCrawlDispatchMgr.getInstance().getAllIndexNames().contains(type.getIndexName())) {
            return;
        }
        try {
            // A false result means the ids were not queued; they are logged and the call carries
            // on.
            if (!IndexCrawlDispatchMgr.modifyIndex(type, ids)) {
                log.warning("The index of " + type + " is being cleared; not queued: " + ids);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the ids of this call are then not
            // queued.
            Thread.currentThread().interrupt();
        }
    }
}
