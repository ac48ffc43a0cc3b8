/*
 * Singleton EJB started with the application after ProjectCenterBean. At start it runs the LDAP
 * migration once; on request it builds StubHub snapshots of the sign-on instances; in cleanup it
 * has DeletedRows clear old rows of WC_SSO_USER_CONFIG. Each call runs with an AppContext supplied
 * by EjbSetup.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.migration.LDAPMigration;
import com.dorviza.wcr.sso.migration.LdapQueryAccess;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.DependsOn;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The sign-on instances. At start it moves the old LDAP settings, once, to an instance of their own.
 */
@Singleton(name = "SSOManager")
@Startup
@DependsOn("ProjectCenterBean")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class SSOManagerBean implements Cleanable {

    private static final Logger log = LogMgr.getLogger(SSOManagerBean.class);

    /** The built-in instance, which checks passwords against the users table. */
    public static final String BASE_AUTH_ID = "00001_0000000001";
    /** The profile default that records that the old LDAP settings were moved. */
    static final String LDAP_MIGRATED_KEY = "WC_LDAP_MIGRATED";

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void start() {
        _setupUtil.withContextNoReturn(ctx -> {
            ProfileDefaultDB profileDefaults = new ProfileDefaultDB();
            // Migrates only when no marker is stored and the old WC_LDAPURL setting has a value; a
            // site without the old URL is never marked, so it is checked again on each start.
            if (profileDefaults.loadKey(ctx, LDAP_MIGRATED_KEY) == null
                    && StringUtils.checkForValue(profileDefaults.loadKey(ctx, "WC_LDAPURL"))) {
                // The built-in instance's record comes from a fresh StubHub, and is null when that
                // instance is not enabled or could not be made.
                LDAPMigration.migrateOldLDAP(ctx, new StubHub(ctx).idConfigurationMap.get(BASE_AUTH_ID), new LdapQueryAccess());
                // The marker is written only after migrateOldLDAP returns, so a migration that
                // throws is tried again at the next start.
                ConfigData migrated = new ConfigData();
                migrated.setSetting(LDAP_MIGRATED_KEY, "1");
                ConfigMgrUtil.setConfiguration(migrated);
                log.info("The old LDAP settings were handled; they are not moved again");
            }
        });
    }

    /**
     * @return the sign-on instances as they are configured now
     */
    public StubHub getStubHub() {
        // Builds a new StubHub on every call, re-reading the table and re-creating each instance,
        // so changes show up at once and nothing is cached.
        return _setupUtil.withContext(StubHub::new);
    }

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        _setupUtil.withContextNoReturn(ctx -> DeletedRows.remove(ctx, ageHours, running, "WC_SSO_USER_CONFIG"));
    }

    @Override
    public String getLoggingName() {
        return "SSOManager";
    }
}
