/*
 * Reads configurable menus and purges old menu-list data as a stateless EJB with bean-managed
 * transactions. loadList and loadMenuByName check the user identity with UserIdUtils, open the
 * per-call context, query MenuListDB or a fresh MenuDB, map failures to GeneralErrorTags and
 * release connections in a finally block. cleanup runs the static MenuListDB.cleanup as a callback
 * inside TransactionUtil.withTransaction on the context's connection, and getLoggingName supplies
 * the label "menu". ejbCreate must have set up the environment before any of these calls.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name = "ConfigurableMenuMgrTM")
@LocalBean
@Remote(ConfigurableMenuMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ConfigurableMenuMgrTMBean implements ConfigurableMenuMgrTM, Cleanable {
    /**
     * Static, so all instances share it; cleanup hands it to withTransaction.
     */
    private static final Logger _logger = LogMgr.getLogger(ConfigurableMenuMgrTMBean.class);

    /** EJB utility to handle connection to DB */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * Kept across calls; each call passes in its own context rather than storing one here.
     */
    protected MenuListDB _menuListDB = new MenuListDB();

    /**
     * Build Transaction Manager for MenuMgrTM EJB
     */

    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            // Prints the whole exception, not just its message, before wrapping it as an
            // initialisation failure.
            System.out.println("While creating Bean " + ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /** load all menus matching the filter list; returns null if there are none */
    public Vector<Menu> loadList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
        // Identity is validated before the context is opened, so a rejection needs no cleanup.
        UserIdUtils.userIdCheck(userIdentity);
        // Filled in place by MenuListDB.loadList.
        Vector<Menu> list = new Vector<>();
        // ///////////////////////////
        // Set up for this operation
        // ///////////////////////////
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        // ///////////////////////////
        try {
            // The filter criteria are passed to the DB layer unchanged.
            _menuListDB.loadList(_setupUtil.getWebCenterContext(), list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        // list is never null at this point, so only its size matters. No matches gives null, and
        // callers must test for null rather than for an empty list.
        if (list != null && list.size() > 0)
            return list;
        return null;
    }

    public Menu loadMenuByName(String userIdentity, String name) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        // Returned even when nothing matched, so unlike loadList the caller can receive a Menu
        // that was never filled.
        Menu result = new Menu();
        try {
            // A new MenuDB is created for each call instead of using a field.
            MenuDB menuDB = new MenuDB();
            menuDB.findMenuByName(_setupUtil.getWebCenterContext(), name, result);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return result;
    }

    @Override
    public void cleanup(final int age, AtomicBoolean running) throws WebCenterRemoteException {
        try {
            // Setup sits inside the try, so the finally block releases connections even when setup
            // itself fails.
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            // The purge runs as a WTCode callback on the context's connection under
            // TransactionUtil's handling.
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
                @Override
                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        // age and the shared running flag are passed through unchanged.
                        MenuListDB.cleanup(ctx, age, running);
                    } catch (IllegalArgumentException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        // Left unwrapped so it propagates out of withTransaction toward the outer
                        // catch.
                        throw ex;
                    } catch (Exception ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                    return null;
                }
            });
        } catch (SQLException ex) {
            // Any SQLException reaching this point, from setup or from the transaction, is
            // reported as a connection failure.
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    public String getLoggingName() {
        // Constant label for this bean.
        return "menu";
    }
}
