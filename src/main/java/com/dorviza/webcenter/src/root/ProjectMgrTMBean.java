package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Projects and their members.
 */
@Stateless(name = "ProjectMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean {

    private static final Logger log = LogMgr.getLogger(ProjectMgrTMBean.class);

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
     * Makes the session's user a member of the project when the user is not one yet; an unknown
     * session invites nobody.
     */
    public void inviteUserWhenNoAccess(String userIdentity, String projectID) {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            return;
        }
        _setupUtil.withContextNoReturn(ctx -> {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "MERGE INTO WEBCENTER.WC_PROJECT_MEMBER (PROJECT_ID, USER_ID) KEY (PROJECT_ID, USER_ID) VALUES (?, ?)")) {
                stmt.setString(1, projectID);
                stmt.setString(2, aco.getUserId());
                stmt.executeUpdate();
            }
        });
    }
}
