/*
 * Stateless bean with bean-managed transactions that prepares its environment when the container
 * creates it. It then serves two tasks through the EjbSetup context helper: reading the electronic
 * signature settings from the profile defaults and, as a Cleanable, purging deleted approval info
 * rows.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Approvals.
 */
@Stateless(name = "Approval")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ApprovalBean implements Cleanable {

    private static final Logger log = LogMgr.getLogger(ApprovalBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        // A setup failure is logged and rethrown as a WebCenterRemoteException with the
        // context-init tag, so creation of the bean fails.
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @return what an approver gives to sign an approval: the profile defaults
     * WC_APPROVAL_SIGNATURE_PASSWORD and WC_APPROVAL_SIGNATURE_USERNAME, each "1" or "true" when
     * required, and WC_ALLOW_BROWSER_AUTOCOMPLETE, allowed unless "0"
     */
    public ElectronicSignatureSettings getSignatureSettingsLocal(AccessControlObject aco) {
        return _setupUtil.withContext(ctx -> {
            ProfileDefaultDB defaults = new ProfileDefaultDB();
            // All three keys are read through one ProfileDefaultDB within a single context. The
            // autocomplete flag is turned off only by "0", so a missing key (null) or "false"
            // still allows it.
            return new ElectronicSignatureSettings(isSet(defaults.loadKey(ctx, "WC_APPROVAL_SIGNATURE_PASSWORD")),
                    isSet(defaults.loadKey(ctx, "WC_APPROVAL_SIGNATURE_USERNAME")),
                    !"0".equals(defaults.loadKey(ctx, "WC_ALLOW_BROWSER_AUTOCOMPLETE")));
        });
    }

    private static boolean isSet(String value) {
        // Constant-first comparisons make a null value count as not set. "TRUE" counts as set,
        // while "yes" or "2" do not.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        // Passes the age in hours and the shared running flag to DeletedRows.remove, together with
        // WC_DOCVERSION_APPROVAL_INFO and the WC_COMPLEX_STAGE_APPROVER column that holds its ids.
        _setupUtil.withContextNoReturn(ctx -> DeletedRows.remove(ctx, ageHours, running, "WC_DOCVERSION_APPROVAL_INFO",
                "WC_COMPLEX_STAGE_APPROVER.APPROVAL_INFO_ID"));
    }

    @Override
    public String getLoggingName() {
        return "Approval";
    }
}
