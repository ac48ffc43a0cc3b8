/*
 * Stateless bean whose only task here is the Cleanable purge of deleted attributes, run within a
 * context from EjbSetup.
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
 * The attributes.
 */
@Stateless(name = "AttributeMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class AttributeMgrTMBean implements Cleanable {

    protected EjbSetup _setupUtil = new EjbSetup();

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        // Along with the age and the running flag, names WC_ATTRIBUTE and the three columns that
        // hold attribute ids: the category links and both value tables.
        _setupUtil.withContextNoReturn(ctx -> DeletedRows.remove(ctx, ageHours, running, "WC_ATTRIBUTE", "WC_CATEGORY_ATTRIBUTE.ATTRIBUTE_ID",
                "WC_PROJECT_ATTR_VALUE.ATTRIBUTE_ID", "WC_DOCVER_ATTR_VALUE.ATTRIBUTE_ID"));
    }

    @Override
    public String getLoggingName() {
        return "AttributeMgrTM";
    }
}
