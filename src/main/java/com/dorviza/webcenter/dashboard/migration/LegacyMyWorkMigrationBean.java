/*
 * Converts legacy My Work homepage section setups into Dashboard records, once per database.
 * migrateLegacyMyWorkSetups opens a WebCenter context and reads a profile-default flag. Only when
 * that flag has no value does it run the default, company and user migrations and then insert the
 * flag, all inside one TransactionUtil.withTransaction call on the context's connection. Each step
 * loads setups and a show-simplified-GUI flag through hpSetupMgrDB, asks migrationMgr for a JSON
 * configuration, and saves a Dashboard only when that JSON is non-null. Company and user
 * dashboards carry their id; the default one carries neither.
 */
package com.dorviza.webcenter.dashboard.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.src.root.CompanyHomepageSectionSetup;
import com.dorviza.webcenter.src.root.HomepageSectionSetup;
import com.dorviza.webcenter.src.root.HomepageSectionSetupMgrDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserHomepageSectionSetup;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.json.JSONException;
import org.json.JSONObject;

@Stateless( name = LegacyMyWorkMigrationBean.JNDI_NAME )
@LocalBean
@TransactionManagement( TransactionManagementType.BEAN )
public class LegacyMyWorkMigrationBean {

    public static final String JNDI_NAME = "LegacyMyWorkMigrationBean";
    private Logger _logger = Logger.getLogger( LegacyMyWorkMigrationBean.class.getName( ));
    /**
     * Profile-default key whose stored value, written as "1", marks the migration as done.
     */
    public static final String LEGACY_MYWORK_SETUP_MIGRATED_KEY = "WC_LEGACY_MYWORK_SETUP_MIGRATED_KEY";
    protected EjbSetup _setupUtil = new EjbSetup( );
    private LegacyMyWorkMigrationMgr migrationMgr;
    private DashboardMgrDB dashboardMgrDB;
    private HomepageSectionSetupMgrDB hpSetupMgrDB;

    /**
     * The three helpers are created per bean instance and reused by every migration step.
     */
    public LegacyMyWorkMigrationBean( ) {
        this.migrationMgr = new LegacyMyWorkMigrationMgr( );
        this.dashboardMgrDB = new DashboardMgrDB( );
        this.hpSetupMgrDB = new HomepageSectionSetupMgrDB( );
    }

    /**
     * A setup failure writes its message to standard output and is rethrown tagged
     * APP_CONTEXT_INIT_EXCEPTION.
     */
    @PostConstruct
    public void ejbCreate( ) {
        try {
            _setupUtil.setupEnvironment( );
        } catch( Exception ex ) {
            System.out.println( "While creating Bean " + ex.getMessage( ));
            throw new WebCenterRemoteException( GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex );
        }
    }

    public void migrateLegacyMyWorkSetups( ) {
        try {
            // This call sits outside the try with the finally below, so on failure connections are
            // released here before rethrowing.
            _setupUtil.setupWebCenterContext( );
        } catch( SQLException ex ) {
            _setupUtil.releaseConnections( );
            // Only the message is passed on, tagged CONNECTIONFAILURE_TAG.
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage( ));
        }

        try {
            final AppContext ctx = _setupUtil.getWebCenterContext( );
            ProfileDefaultDB _profileDefDB = new ProfileDefaultDB( );

            //check whether the migration has already been performed
            String legacyMigrationDoneDBFlag = _profileDefDB.loadKey( ctx, LEGACY_MYWORK_SETUP_MIGRATED_KEY );
            // The migration runs only when checkForValue rejects the stored flag; once the flag is
            // stored, later calls skip straight to releasing connections.
            if( !StringUtils.checkForValue( legacyMigrationDoneDBFlag )) {

                // All three migrations and the flag insert run in a single exec call, in this
                // order.
                TransactionUtil.withTransaction( _logger, ctx.getConnection( ), new WTCode<Void>( ) {
                    public Void exec( SubTransaction t ) throws SQLException, WebCenterRemoteException {
                        try {
                            _logger.log( Level.INFO, "Starting migration of legacy My Work setup data to the new Dashboard model." );

                            //migrate the default homepage setup
                            migrateDefaultHPSetup( ctx );

                            //migrate the company homepage setups
                            migrateCompanyHPSetups( ctx );

                            //migrate the user homepage setups
                            migrateUserHPSetups( ctx );

                            //set the key that states that the migration has been performed
                            ProfileDefaultDB _profileDefDB = new ProfileDefaultDB( );
                            // Inserted last, after all three migrations, so the flag is written
                            // only if none of them threw.
                            _profileDefDB.insert( ctx, LEGACY_MYWORK_SETUP_MIGRATED_KEY, "1" );

                            _logger.log( Level.INFO, "Migration of legacy My Work setup data to the new Dashboard model has finished succesfully." );
                            return null;
                        } catch( Exception e ) {
                            _logger.log( Level.SEVERE, "Error occured during migration of legacy My Work setup data to the new Dashboard model.", e );
                            // Any failure is wrapped in an SQLException so it can leave exec,
                            // whose signature declares only SQLException and
                            // WebCenterRemoteException.
                            throw new SQLException( e );
                        }
                    }
                });
            }
        } catch ( SQLException ex ) {
            // SQL failures from the flag lookup or the transaction reach the caller tagged
            // UNKNOWNSQLEXCEPTION_TAG, carrying only the message.
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage( ) );
        } finally {
            // Runs on success, on failure, and when the migration was already done.
            _setupUtil.releaseConnections( );
        }

    }

    /**
     * Migrates the HomepageSection setup of the site default.
     */
    private void migrateDefaultHPSetup( AppContext ctx ) throws SQLException, JSONException, Exception {
        // Stays null when loadDefaultHPSetup returns false, and then no default dashboard is
        // saved.
        JSONObject defaultMigratedMyWorkDashboardJSONConfiguration = null;
        Vector<HomepageSectionSetup> defaultHPSetupSections = new Vector<HomepageSectionSetup>();
        // Read before the setup is loaded, so it is fetched even when no default setup exists.
        boolean showSimplifiedGUI = hpSetupMgrDB.getSiteDefaultShowSimplifiedGUIFlag( ctx );
        // Fills defaultHPSetupSections and reports through its return value whether a default
        // setup was found.
        if( hpSetupMgrDB.loadDefaultHPSetup( ctx, defaultHPSetupSections )) {
            defaultMigratedMyWorkDashboardJSONConfiguration = migrationMgr.generateDashboardForLegacyMyWorkSetup( defaultHPSetupSections, showSimplifiedGUI );
        }
        if( defaultMigratedMyWorkDashboardJSONConfiguration != null ) {
            // Neither a company id nor a user id is set, which is what marks this dashboard as the
            // site default.
            Dashboard defaultMyWorkDashboard = new Dashboard( );
            defaultMyWorkDashboard.setConfiguration( defaultMigratedMyWorkDashboardJSONConfiguration.toString( ));
            dashboardMgrDB.save( ctx, defaultMyWorkDashboard );
        }
    }

    /**
     * Migrates the HomepageSection setup of all companies.
     */
    private void migrateCompanyHPSetups( AppContext ctx ) throws SQLException, JSONException, Exception {
        Map<String, Collection<CompanyHomepageSectionSetup>> companyHPSetupMap = hpSetupMgrDB.loadAllCompanyHPSetups( ctx );
        // Iteration order follows whatever map loadAllCompanyHPSetups returns; each company is
        // handled independently.
        for( String companyID : companyHPSetupMap.keySet( )) {
            Collection<CompanyHomepageSectionSetup> companyHPSetupList = companyHPSetupMap.get( companyID );
            // Read per company, so each company's dashboard reflects its own default flag.
            boolean showSimplifiedGUI = hpSetupMgrDB.getCompanyDefaultShowSimplifiedGUIFlag( ctx, companyID );
            JSONObject companyMigratedDashboardJSON = migrationMgr.generateDashboardForLegacyMyWorkSetup( companyHPSetupList, showSimplifiedGUI );

            // A null result skips only this company; the loop continues with the next one.
            if( companyMigratedDashboardJSON != null ) {
                Dashboard companyMyWorkDashboard = new Dashboard( );
                companyMyWorkDashboard.setCompanyID( companyID );
                companyMyWorkDashboard.setConfiguration( companyMigratedDashboardJSON.toString( ));
                dashboardMgrDB.save( ctx, companyMyWorkDashboard );
            }
        }
    }

    /**
     * Migrates the HomepageSection setup of all users.
     */
    private void migrateUserHPSetups( AppContext ctx ) throws SQLException, JSONException, Exception {
        // Same pattern as the company migration, keyed by user id instead of company id.
        Map<String, Collection<UserHomepageSectionSetup>> userHPSetupMap = hpSetupMgrDB.loadAllUsersHPSetup( ctx );
        for( String userID : userHPSetupMap.keySet( )) {
            Collection<UserHomepageSectionSetup> userHPSetupList = userHPSetupMap.get( userID );
            // Read per user, so each user's dashboard reflects that user's own flag.
            boolean showSimplifiedGUI = hpSetupMgrDB.getShowSimplifiedGUIFlagForUser( ctx, userID );
            JSONObject userMigratedDashboardJSON = migrationMgr.generateDashboardForLegacyMyWorkSetup( userHPSetupList, showSimplifiedGUI );

            if( userMigratedDashboardJSON != null ) {
                Dashboard userMyWorkDashboard = new Dashboard( );
                // The user id on the dashboard distinguishes it from the company and default
                // dashboards saved earlier.
                userMyWorkDashboard.setUserID( userID );
                userMyWorkDashboard.setConfiguration( userMigratedDashboardJSON.toString( ));
                dashboardMgrDB.save( ctx, userMyWorkDashboard );
            }
        }
    }
}
