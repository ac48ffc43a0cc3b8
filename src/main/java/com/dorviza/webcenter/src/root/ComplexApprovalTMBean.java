package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.eventbus.EventBus;
import com.dorviza.webcenter.eventbus.utils.ApprovalEventFactory;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Approval cycles run by rules: a version's cycle goes through the stages of the rule that applies
 * to it.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "ComplexApprovalTM")
@LocalBean
public class ComplexApprovalTMBean {

    /** The approval status of a version whose cycle runs. */
    public static final String PENDING_STATUS = "00001_0000000008";

    private static final String STARTED_EVENT = "00001_0000000010";

    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * Starts the approval cycle of each version that the checker lets start: the first stage of
     * its rule is pending, the others wait; the version's status turns pending. The rule is the
     * version's own, else its document's for the next version, else its folder's, else its
     * project's.
     *
     * @param projectID the project whose rules apply past the version's and its document's; null
     *            for the document's own
     * @param folderID the folder whose rule applies; null for the document's own
     * @param dueDate the due date of the first stage; null for none
     * @param sendEvents whether the approval-started events are submitted
     * @throws WebCenterRemoteException INVALIDPARAMETER_TAG when no rule applies to a version
     */
    public void startApprovalCycle(Operator operator, String webURL, Vector<String> docVersionIDs, String projectID, String folderID,
            Timestamp dueDate, boolean sendEvents, ComplexApprovalCheckDocumentInterface checker) throws WebCenterRemoteException {
        _setupUtil.withContextNoReturn(ctx -> {
            for (String docVersionID : docVersionIDs) {
                if (checker.canStartApprovalCycle(operator, docVersionID)) {
                    start(ctx, operator, docVersionID, projectID, folderID, dueDate, sendEvents);
                }
            }
        });
    }

    private void start(AppContext ctx, Operator operator, String docVersionID, String projectID, String folderID, Timestamp dueDate,
            boolean sendEvents) throws Exception {
        DocVersion version = new DocVersion();
        new DocVersionDB().load(ctx, docVersionID, version);
        String documentID = version.getDocumentID();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT PROJECT_ID, FOLDER_ID FROM WEBCENTER.WC_DOCUMENT WHERE OBJECT_ID = ?")) {
            stmt.setString(1, documentID);
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                projectID = projectID != null ? projectID : rs.getString(1);
                folderID = folderID != null ? folderID : rs.getString(2);
            }
        }
        ComplexApprovalRuleDB ruleDB = new ComplexApprovalRuleDB();
        ComplexApprovalRule rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, null, docVersionID);
        if (rule == null) {
            rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, documentID, null);
        }
        if (rule == null && folderID != null) {
            rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, null, null);
        }
        if (rule == null) {
            rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, null, null, null);
        }
        if (rule == null || rule.stages().isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No approval rule for " + docVersionID);
        }
        DocVersionApprovalInfoDB infoDB = new DocVersionApprovalInfoDB();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (int i = 0; i < rule.stages().size(); i++) {
            DocVersionApprovalInfo info = new DocVersionApprovalInfo();
            info.setDocVersionID(docVersionID);
            info.setStageID(rule.stages().get(i).getObjectID());
            info.setDocID(documentID);
            info.setProjectID(projectID);
            infoDB.insert(ctx, info, i == 0 ? "pending" : "notstarted", i == 0 ? now : null, i == 0 ? dueDate : null);
        }
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_DOC_VERSION SET APPROVAL_STATUS = ?, APPROVAL_CYCLE = 1 WHERE OBJECT_ID = ?")) {
            stmt.setString(1, PENDING_STATUS);
            stmt.setString(2, docVersionID);
            stmt.executeUpdate();
        }
        if (sendEvents) {
            ApprovalEvent started = new ApprovalEvent();
            started.setDocVersionID(docVersionID);
            started.setStageID(rule.stages().get(0).getObjectID());
            EventBus.getServerBus().submitEvent(new ApprovalEventFactory().getEBApprovalEvent(ctx, operator, STARTED_EVENT, started, null));
        }
    }
}
