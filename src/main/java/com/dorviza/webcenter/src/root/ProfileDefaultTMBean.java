package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logconfig.LogSystemConfig;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Fills configuration objects from the profile defaults.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "ProfileDefaultTM")
@LocalBean
public class ProfileDefaultTMBean {

    private static final Logger log = LogMgr.getLogger(ProfileDefaultTMBean.class);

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
     * Sets the log settings that the profile defaults hold; the others keep their defaults.
     *
     * @return false when the settings could not be read
     */
    public boolean loadLocal(LogSystemConfig config) {
        try {
            String maxAge = _setupUtil.withContext(
                    ctx -> new ProfileDefaultDB().loadKey(ctx, LogSystemConfig.LOG_MAX_AGE_DAYS_KEY));
            if (maxAge != null) {
                config.setLogMaxAgeDays(Integer.parseInt(maxAge.trim()));
            }
            return true;
        } catch (RuntimeException e) {
            log.log(Level.WARNING, "Failed to load the log settings", e);
            return false;
        }
    }

    /** @return the profile default's number, or the default when it is not set */
    public int loadOptionalLocal(String key, int defaultValue) {
        String value = _setupUtil.withContext(ctx -> new ProfileDefaultDB().loadKey(ctx, key));
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
