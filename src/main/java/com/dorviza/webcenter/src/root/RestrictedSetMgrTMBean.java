/*
 * Stateless bean that takes part in the cleanup job for restricted sets of attribute values,
 * purging rows of WC_RESTRICTED_SET through DeletedRows.remove.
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
 * The restricted sets of attribute values.
 */
@Stateless(name = "RestrictedSetMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class RestrictedSetMgrTMBean implements Cleanable {

    protected EjbSetup _setupUtil = new EjbSetup();

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        // Only the table is given, with no referencing columns; the age and the running flag pass
        // through unchanged.
        _setupUtil.withContextNoReturn(ctx -> DeletedRows.remove(ctx, ageHours, running, "WC_RESTRICTED_SET"));
    }

    @Override
    public String getLoggingName() {
        // Matches the @Stateless name.
        return "RestrictedSetMgrTM";
    }
}
