package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The tasks of projects.
 */
@Stateless(name = "ProjectWcTaskMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements Cleanable {

    private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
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
                    return rs.next() ? new ElectronicSignatureSettings(rs.getBoolean(1), rs.getBoolean(2))
                            : new ElectronicSignatureSettings(false, false);
                }
            }
        });
    }

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        _setupUtil.withContextNoReturn(ctx -> DeletedRows.remove(ctx, ageHours, running, "WC_PROJECT_TASK", "WC_PROJECT_TASK_DOC.TASK_ID",
                "WC_TASK_SIGNOFF.TASK_ID"));
    }

    @Override
    public String getLoggingName() {
        return "ProjectWcTaskMgrTM";
    }
}
