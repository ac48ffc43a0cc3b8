/*
 * Exposes saving, lookup and delete-marking of company-type records as a stateless EJB with
 * bean-managed transactions, with CompanyTypeDB doing the SQL. Each operation follows the same
 * order: reject an empty user identity, open the per-call context through _setupUtil, check the
 * user with validateUser, run the database step, then release connections. The _setupUtil and
 * _companyTypeDB fields are reused by every call on an instance, and ejbCreate must have run
 * setupEnvironment before any of them. Failures reach the caller as WebCenterRemoteException
 * carrying a tag string and only the cause's message.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Transaction Manager for CompanyType table.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name="CompanyTypeTM")
@LocalBean
@Remote(CompanyTypeTM.class)
public class CompanyTypeTMBean implements CompanyTypeTM {

    /** EJB utility to handle connection to DB */
    protected EjbSetup _setupUtil = new EjbSetup();

    /** Private object specific to this EJB */
    protected CompanyTypeDB _companyTypeDB = new CompanyTypeDB();

    /**
     * Build Transaction Manager for CompanyTypeTM EJB
     */
     @PostConstruct
    public void ejbCreate() {
        try {
            // Runs once per instance after construction. The wrapped exception is thrown without a
            // throws clause, so it is unchecked and instance creation fails instead of leaving a
            // bean without its environment.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * Inserts or updates the object through the Database Control Layer
     * 
     * @see com.dorviza.webcenter.src.root.CompanyTypeDB
     */
    @Override public CompanyType save(String userIdentity, CompanyType object)
        throws WebCenterRemoteException {
        // Checked before any connection is opened, so this early exit has nothing to release.
        if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");

        // ///////////////////////////
        // Set up for this operation
        // ///////////////////////////
        try {
            // Opens the context that every later step reads through getWebCenterContext. On
            // failure the connections are released here, because the finally block further down
            // does not cover this try.
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        /* figure out if this is create or update, use appropriate priviledge for checking */
        try {
            // isLoaded drives both the privilege check and the later choice between update and
            // insert. A loaded object is checked with 3 and updated, and a new one is checked with
            // 2 and inserted. The first argument, 26, is the same in every method of this bean.
            if (object.isLoaded()) {
                _setupUtil.validateUser(userIdentity, (short) 26, (short) 3);
            } else {
                _setupUtil.validateUser(userIdentity, (short) 26, (short) 2);
            }
        } catch (WebCenterRemoteException ex) {
            // Released here for the same reason as the setup failure: this try has no finally of
            // its own.
            _setupUtil.releaseConnections();
            throw ex;
        }

        // Each catch below sets this flag, so the finally block rolls back only after a failure;
        // on success commit has already run.
        boolean doRollback = false; // rollback flag
        // Stays empty for an update, because only the insert branch uses it.
        String id = "";
        try {
            /* If this is not an update then the object should get a new ID assigned */
            if (!object.isLoaded()) {
                // The new ID is drawn for the context's site before auto-commit is switched off.
                id = _setupUtil.getWebCenterContext().getIdGenerator()
                    .getNextCompanyTypeID(_setupUtil.getWebCenterContext().getSiteID());
            }

            // ///////////////////////////////
            // Start transaction scope here
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false); // transaction
            // start
            if (object.isLoaded()) {
                // Loaded objects are updated in place and keep their existing ID.
                _companyTypeDB.update(_setupUtil.getWebCenterContext(), object);
            } else {
                _companyTypeDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            // transaction end
            _setupUtil.getWebCenterContext().getConnection().commit();
            // Only after the commit, so an object whose save was rolled back is inserted again on
            // the next save.
            object.successfulUpdate();
            // ///////////////////////////////
        } catch (IllegalArgumentException ex) {
            // Argument errors are rethrown without being logged, unlike SQL errors.
            doRollback = true;
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            doRollback = true;
            // Only SQL failures are logged before the tag is rethrown.
            LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "CompanyTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            // Catches anything else raised in the try, including errors from the ID generator or
            // from successfulUpdate.
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            // The rollback runs before the connections are released, so it still has the
            // connection to act on.
            if (doRollback) {
                // transaction rollback
                try {
                    // A failed rollback is only logged, so the exception already being thrown is
                    // the one the caller receives.
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "CompanyTMBean", "save",
                        ex2.getMessage());
                }
            }
            // Runs on both success and failure once the context has been set up.
            _setupUtil.releaseConnections();
        }
        // Returns the same instance that was passed in.
        return object;
    }

    /**
     * Calls the method of same name in Database Control Layer
     * 
     * @see com.dorviza.webcenter.src.root.CompanyTypeDB
     */
    @Override public CompanyType findById(String userIdentity, String objectId) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");

        // The empty object is filled by load. Whether a row was found is read afterwards from
        // isLoaded rather than from an exception.
        CompanyType object = new CompanyType();

        // ///////////////////////////
        // Set up for this operation
        // ///////////////////////////
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        /* check the user's priviledge for loading an object from DB */
        try {
            // Loading is checked with privilege 1.
            _setupUtil.validateUser(userIdentity, (short) 26, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        // ///////////////////////////
        // Perform DB logic
        // ///////////////////////////
        try {
            // Read only, so no rollback is attempted on failure. The finally block releases
            // connections on every outcome of this try.
            _companyTypeDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        // A missing row gives null instead of an empty CompanyType.
        if (object.isLoaded())
            return object;

        return null;
    }

    /**
     * Mark the specified object as deleted in the RDBMS
     * 
     * @see com.dorviza.webcenter.src.root.CompanyTypeDB
     * 
     */
    @Override public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");

        // ///////////////////////////
        // Set up for this operation
        // ///////////////////////////
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            // Deleting is checked with privilege 4.
            _setupUtil.validateUser(userIdentity, (short) 26, (short) 4);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }

        // ///////////////////////////
        // Perform Data Base updates
        // ///////////////////////////
        try {
            // The row is marked as deleted through the DB layer rather than removed here.
            _companyTypeDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            /* get here on SQL error, attempt a ROLLBACK */
            try {
                // A rollback is tried only for SQL errors. Its own failure is logged and swallowed
                // so that the original SQL error is still reported.
                _setupUtil.getWebCenterContext().getConnection().rollback();
            } catch (Exception ex2) {
                LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "CompanyTMBean", "save",
                        ex2.getMessage());
            }
            LogMgr.getLogger().logp(java.util.logging.Level.SEVERE, "CompanyTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            // Any other exception is wrapped without a rollback attempt.
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
    }
}
