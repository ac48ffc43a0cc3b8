/*
 * Stateless bean behind ProjectWcTaskMgr that starts waiting project tasks when a document version
 * is uploaded. It also reads a task's sign-off settings and purges deleted task rows for the
 * cleanup job. Work runs on the connection of an AppContext, either one the caller passes in or
 * one that EjbSetup.withContext provides. The upload path runs its select, updates and inserts in
 * one call of TransactionUtil.withTransaction.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.Local;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The tasks of projects.
 */
@Stateless(name = "ProjectWcTaskMgrTM")
@LocalBean
@Local(ProjectWcTaskMgr.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgr, Cleanable {

    private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
            // ejbCreate declares no checked exception, so WebCenterRemoteException is unchecked
            // here; thrown from @PostConstruct, it makes the container discard the instance.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @return what the user gives to sign the task's completion; a task with no sign-off asks for
     * nothing
     */
    public ElectronicSignatureSettings getTaskCompletionUserSignoffSettingsLocal(AccessControlObject aco, String taskID) {
        return _setupUtil.withContext(ctx -> {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT PASSWORD_REQUIRED, USERNAME_REQUIRED"
                    + " FROM WEBCENTER.WC_TASK_SIGNOFF WHERE TASK_ID = ?")) {
                stmt.setString(1, taskID);
                try (ResultSet rs = stmt.executeQuery()) {
                    // Only the first sign-off row is read, and its two flags go to the settings in
                    // column order. No row gives a settings object with both flags false.
                    return rs.next() ? new ElectronicSignatureSettings(rs.getBoolean(1), rs.getBoolean(2))
                            : new ElectronicSignatureSettings(false, false);
                }
            }
        });
    }

    /**
     * Starts the project's tasks that have not started and wait on a document of the doc type,
     * and gives each the version as its document. A new version starts only the tasks that also
     * wait on new versions.
     */
    @Override
    public void startTaskOnDocumentUpload(AppContext ctx, String docVersionID, String docTypeID, String projectID, Operator operator,
            boolean isNewDocument) throws SQLException {
        TransactionUtil.withTransaction(log, ctx.getConnection(), t -> {
            // isNewDocument false adds START_ON_NEW_VERSION = TRUE: a new document starts every
            // not-started task waiting on the doc type, while a later version starts only those
            // flagged for new versions. FOR UPDATE locks the selected rows until the transaction
            // ends, and ORDER BY OBJECT_ID takes those locks in a fixed order.
            try (PreparedStatement select = ctx.getConnection().prepareStatement("SELECT OBJECT_ID FROM WEBCENTER.WC_PROJECT_TASK"
                    + " WHERE PROJECT_ID = ? AND START_DOC_TYPE_ID = ? AND STATUS_ID = 'notstarted' AND DELETED = FALSE"
                    + (isNewDocument ? "" : " AND START_ON_NEW_VERSION = TRUE") + " ORDER BY OBJECT_ID FOR UPDATE");
                    PreparedStatement start = ctx.getConnection().prepareStatement("UPDATE WEBCENTER.WC_PROJECT_TASK"
                            + " SET STATUS_ID = 'inprogress', STARTED_DATE = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?");
                    PreparedStatement link = ctx.getConnection().prepareStatement(
                            "INSERT INTO WEBCENTER.WC_PROJECT_TASK_DOC (TASK_ID, DOCVERSION_ID) VALUES (?, ?)")) {
                select.setString(1, projectID);
                select.setString(2, docTypeID);
                try (ResultSet rs = select.executeQuery()) {
                    // Each selected task is set to 'inprogress' with the current time and then
                    // linked to the version; both statements are reused with new parameters for
                    // each row.
                    while (rs.next()) {
                        start.setString(1, rs.getString(1));
                        start.executeUpdate();
                        link.setString(1, rs.getString(1));
                        link.setString(2, docVersionID);
                        link.executeUpdate();
                        log.info("Task " + rs.getString(1) + " started by document version " + docVersionID + " of " + operator.getUserID());
                    }
                }
            }
            // The lambda must return a value, and nothing is needed from it.
            return null;
        });
    }

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        // DeletedRows.remove gets the task table and the two table.column references that hold a
        // task id, with the age and the running flag passed through unchanged.
        _setupUtil.withContextNoReturn(ctx -> DeletedRows.remove(ctx, ageHours, running, "WC_PROJECT_TASK", "WC_PROJECT_TASK_DOC.TASK_ID",
                "WC_TASK_SIGNOFF.TASK_ID"));
    }

    @Override
    public String getLoggingName() {
        // Matches the bean's @Stateless name.
        return "ProjectWcTaskMgrTM";
    }
}
