/*
 * A stateless bean with bean-managed transactions that counts a user's delegators and purges old
 * delegation rows. It sets up its environment once after construction, and creation fails with a
 * WebCenterRemoteException when that setup throws. Each operation runs inside a context from the
 * EjbSetup helper, which supplies the connection.
 */
package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.log.LogMgr;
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
 * Delegation: a user acting in the name of other users.
 */
@Stateless(name = "DelegationTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DelegationTMBean implements Cleanable {

    private static final Logger log = LogMgr.getLogger(DelegationTMBean.class);

    /**
     * Per-instance helper; ejbCreate must have set it up before any method uses it.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            // The error is logged first and then rethrown wrapped with the context init error tag,
            // so creation fails.
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @return the number of users who have made the user their delegate
     */
    public int getAmountOfDelegatorUsers(String userObjectId) {
        return _setupUtil.withContext(ctx -> {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "SELECT COUNT(*) FROM WEBCENTER.WC_DELEGATION WHERE DELEGATE_ID = ?")) {
                stmt.setString(1, userObjectId);
                try (ResultSet rs = stmt.executeQuery()) {
                    // COUNT(*) always returns exactly one row, so next() needs no check; a user
                    // nobody delegates to gives 0.
                    rs.next();
                    return rs.getInt(1);
                }
            }
        });
    }

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        // Hands the purge of WC_DELEGATION to DeletedRows.remove, with the age limit and the
        // running flag, inside a context that returns nothing.
        _setupUtil.withContextNoReturn(ctx -> DeletedRows.remove(ctx, ageHours, running, "WC_DELEGATION"));
    }

    @Override
    public String getLoggingName() {
        return "DelegationTM";
    }
}
