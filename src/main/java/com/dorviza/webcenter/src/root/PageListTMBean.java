/*
 * Stateless bean with bean-managed transactions that counts the pages of a page list, and those
 * still pending for one approver. ejbCreate prepares the environment once after construction;
 * getNrOfPagesToApprove checks the caller's identity, then runs one aggregate query in a context
 * from _setupUtil.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Page lists: documents whose pages are approved one by one.
 */
@Stateless(name = "PageListTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class PageListTMBean {

    private static final Logger log = LogMgr.getLogger(PageListTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            // Logs, then rethrows with the context-init tag, so creation fails rather than the
            // bean running without its environment.
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @param userID the approver when it is a user
     * @param groupID the approver when it is a group or role
     * @return "nrofpages", the pages of the page list, and "nrofpages_tobeapproved", those the
     * approver has not answered yet
     */
    public Properties getNrOfPagesToApprove(String userIdentity, String docID, String userID, String groupID) {
        EjbSetup.validateUser(userIdentity);
        return _setupUtil.withContext(ctx -> {
            // DISTINCT counts each page once, however many approval rows it has: a page with two
            // pending rows for the user counts once.
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT COUNT(DISTINCT PAGE_DOC_ID),"
                    + " COUNT(DISTINCT CASE WHEN STATUS_ID = 'pending' AND (USER_ID = ? OR GROUP_ID = ?) THEN PAGE_DOC_ID END)"
                    + " FROM WEBCENTER.WC_PAGELIST_USER_APPROVAL WHERE DOCUMENT_ID = ? AND DELETED = FALSE")) {
                // In SQL a null never equals anything, so passing only the user or only the group
                // matches on that one alone.
                stmt.setString(1, userID);
                stmt.setString(2, groupID);
                stmt.setString(3, docID);
                try (ResultSet rs = stmt.executeQuery()) {
                    // An aggregate without GROUP BY always yields one row, so next() needs no
                    // check; with no approval rows both counts are 0.
                    rs.next();
                    Properties pages = new Properties();
                    // Stored as Integer objects, not strings, in the Properties.
                    pages.put("nrofpages", rs.getInt(1));
                    pages.put("nrofpages_tobeapproved", rs.getInt(2));
                    return pages;
                }
            }
        });
    }
}
