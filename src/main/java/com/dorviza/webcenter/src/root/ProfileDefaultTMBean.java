/*
 * A stateless bean that reads profile default keys through EjbSetup.withContext and copies them
 * into log and index-crawl configuration objects. Each method reads only the keys it needs, one
 * query per key, so a setting missing from the table leaves the config's own value in place.
 * saveLocal writes crawl settings through ConfigMgrUtil and then reads the same keys back, so the
 * caller sees what the table holds. ejbCreate must have set up the environment before any of these
 * run.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logconfig.LogSystemConfig;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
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

    /**
     * Supplies the database context for every method; ejbCreate prepares it.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
            // A failure is rethrown as WebCenterRemoteException, so the bean is not used without
            // an environment.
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
            // A missing key keeps the config's current max age. A present value is trimmed first,
            // so "30 " parses as 30.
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
        // Unlike loadLocal, a non-numeric value throws NumberFormatException to the caller.
        // Examples: " 5" gives 5, and a missing row gives defaultValue.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * Sets the crawl settings that the profile defaults hold; the others keep their defaults.
     *
     * @return false when one of them is not stored
     */
    public boolean loadLocal(IndexCrawlConfig config) {
        // The keys asked for are those the config already holds, so only known settings are read;
        // stored holds just the ones that have a row.
        Map<String, String> stored = _setupUtil.withContext(ctx -> load(ctx, config.getValues().keySet()));
        config.putAll(stored);
        // Compares counts. With 4 config keys and 3 stored, the result is false, although the 3
        // stored values were still applied above.
        return stored.size() == config.getValues().size();
    }

    /**
     * Stores the crawl settings as profile defaults.
     *
     * @return the settings as stored
     */
    public Map<String, String> saveLocal(IndexCrawlConfig config) throws SQLException {
        ConfigData data = new ConfigData();
        // Every crawl setting is written, including those the table lacked.
        config.getValues().forEach(data::setSetting);
        ConfigMgrUtil.setConfiguration(data);
        // Read back after the write, so the returned map reflects the table rather than the
        // config.
        return _setupUtil.withContext(ctx -> load(ctx, config.getValues().keySet()));
    }

    /**
     * Runs one query per key; keys without a row are left out of the map rather than mapped to
     * null.
     */
    private static Map<String, String> load(AppContext ctx, Set<String> keys) throws SQLException {
        Map<String, String> out = new HashMap<>();
        for (String key : keys) {
            String value = new ProfileDefaultDB().loadKey(ctx, key);
            if (value != null) {
                out.put(key, value);
            }
        }
        return out;
    }
}
