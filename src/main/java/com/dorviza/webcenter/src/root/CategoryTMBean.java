/*
 * Stateless bean that serves a category's attribute list and prepares its environment on creation.
 * The method that takes a user identity checks it and then calls the local method, which runs
 * AttributeDB.loadAttributeList within an EjbSetup context.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The attribute categories: the attributes that each lists.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "CategoryTM")
@LocalBean
public class CategoryTMBean {

    private static final Logger log = LogMgr.getLogger(CategoryTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        // A setup failure is logged and rethrown as a WebCenterRemoteException with the
        // context-init tag.
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @return the attributes of the category, in its order
     */
    public Vector<Attribute> loadAttributeListLocal(String categoryID) throws WebCenterRemoteException {
        // A fresh AttributeDB is made for each call; it holds no state.
        return _setupUtil.withContext(ctx -> new AttributeDB().loadAttributeList(ctx, categoryID));
    }

    public Vector<Attribute> loadAttributeList(String userIdentity, String categoryID) throws WebCenterRemoteException {
        // The check comes first, so if it throws, no query runs.
        UserIdUtils.userIdCheck(userIdentity);
        return loadAttributeListLocal(categoryID);
    }
}
