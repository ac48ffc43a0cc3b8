/*
 * Saves, finds, deletes, exports and imports configurable menus as a stateless EJB with
 * bean-managed transactions. MenuDB does the row work and MenuMigrationUtil rewrites menu XML.
 * save and markAsDeleted run their writes through TransactionUtil.withTransaction on the per-call
 * context's connection, while findById and the migration methods call their helpers directly.
 * save, markAsDeleted, exportMenuById and importMenu carry @WCRAdmin, and findById calls
 * EjbSetup.validateAdministrator itself. Each of these methods opens the context through
 * _setupUtil and releases connections in a finally block, and ejbCreate must have prepared the
 * environment first.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.menu.MenuMigrationResult;
import com.dorviza.webcenter.menu.MenuMigrationUtil;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "ConfigurableMenuTM")
@LocalBean
@Remote(ConfigurableMenuTM.class)
public class ConfigurableMenuTMBean implements ConfigurableMenuTM {
    /** EJB utility to handle connection to DB */
    protected EjbSetup _setupUtil = new EjbSetup();

    /** Private object specific to this EJB */
    protected MenuDB _menuDB = new MenuDB();

    /**
     * Instance logger, also used inside the lambdas passed to withTransaction.
     */
    private Logger _logger = LogMgr.getLogger(ConfigurableMenuTMBean.class);

    /**
     * Build Transaction Manager for MenuTM EJB
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    @Override
    @WCRAdmin
    public Menu save(String userIdentity, Menu object) throws WebCenterRemoteException {
        // The empty identity is logged and rejected before any connection is opened.
        if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }


        try {
            // Setup is inside the try, so the finally block releases connections even if setup
            // fails.
            _setupUtil.setupWebCenterContext();

            final AppContext ctx = _setupUtil.getWebCenterContext();
            // The value the lambda returns becomes save's return value.
            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
                if (!object.isLoaded()) {
                    // A new menu gets a fresh per-site ID, and that ID is then stored on the
                    // object so the caller sees it.
                    String id = _setupUtil.getWebCenterContext().getIdGenerator()
                            .getNextMenuID(_setupUtil.getWebCenterContext().getSiteID());
                    _menuDB.insert(_setupUtil.getWebCenterContext(), id, object);
                    object.setObjectID(id);
                } else {
                    _menuDB.update(_setupUtil.getWebCenterContext(), object);
                }
                // Runs inside the callback, after insert or update has returned without error.
                object.successfulUpdate();
                return object;
            });

        } catch (WebCenterRemoteException e) {
            // Remote exceptions are logged and rethrown as they are; SQL errors are wrapped with
            // the SQL tag.
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:save", e);
            throw e;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:save", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    public Menu findById(String userIdentity, String objectId) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }
        Menu object = new Menu();

        // Setup and the administrator check share one catch. Any failure in either, including a
        // connection error, is reported as UNKNOWN_EXCEPTION after the connections are released.
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
        }
        catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
        }



        try {
            _menuDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:findById", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:findById", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:findById", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        // A missing menu gives null rather than an empty Menu.
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }

    @Override
    @WCRAdmin
    public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();

            final AppContext ctx = _setupUtil.getWebCenterContext();
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {

                // Any failure of the delete, SQL errors included, is wrapped as UNKNOWN_EXCEPTION
                // inside the lambda. The outer SQLException catch therefore sees only errors from
                // setup or from withTransaction itself.
                try {
                    _menuDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:markAsDeleted", e);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                }

                // The callback must return a value, and there is nothing to return.
                return null;
            });
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBen:markAsDeleted", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:markAsDeleted", e);
            throw e;
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    @WCRAdmin
    public MenuMigrationResult exportMenuById(String userIdentity, String menuID) throws WebCenterRemoteException {
        // Read only: no transaction is opened and nothing is written.
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            Menu menu = new Menu();
            _menuDB.load(ctx, menuID, menu);
            // A menu whose XML is null produces a null result instead of an export.
            if (menu.getMenuXML() == null) {
                return null;
            }

            MenuMigrationUtil migrationUtil = new MenuMigrationUtil();
            // The stored bytes are decoded as UTF-8; naming the charset is what makes
            // UnsupportedEncodingException possible. replaceIDByName's result is returned
            // unchanged.
            return migrationUtil.replaceIDByName(ctx, new String(menu.getMenuXML(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:exportMenuById", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:exportMenuById", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    @WCRAdmin
    public MenuMigrationResult importMenu(String userIdentity, String menuXML) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            MenuMigrationUtil migrationUtil = new MenuMigrationUtil();
            // The incoming XML goes to replaceNameByID with the context, and its result is
            // returned without being saved in this method.
            return migrationUtil.replaceNameByID(ctx, menuXML);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "ConfigurableMenuTMBean:exportMenuById", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

}
