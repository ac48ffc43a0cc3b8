/*
 * Stateless bean with bean-managed transactions that takes part in the cleanup run through
 * Cleanable. Within a context from EjbSetup, it passes DeletedRows.remove the age, the shared
 * running flag, the WC_USER table and the columns that refer to a user.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The users' management.
 */
@Stateless(name = "UserMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class UserMgrTMBean implements Cleanable {

    protected EjbSetup _setupUtil = new EjbSetup();

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        // The listed columns are the session, right, group-membership and project-member
        // references to a user.
        _setupUtil.withContextNoReturn(ctx -> DeletedRows.remove(ctx, ageHours, running, "WC_USER", "WC_SESSION.USER_ID", "WC_USER_RIGHT.USER_ID",
                "WC_USER_IN_GROUP.USER_ID", "WC_PROJECT_MEMBER.USER_ID"));
    }

    @Override
    public String getLoggingName() {
        // Matches the bean name given in @Stateless.
        return "UserMgrTM";
    }
}
