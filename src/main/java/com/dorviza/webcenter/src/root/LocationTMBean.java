/*
 * Provides a stateless EJB that saves, looks up, soft-deletes, lists and merges locations, and
 * passes all SQL work to LocationDB. Each operation opens a context through _setupUtil, checks the
 * caller, runs one LocationDB call, and releases connections in a finally block. Write paths turn
 * off auto-commit and commit or roll back on the connection themselves. After a committed update
 * or delete, the projects matched by the location ID are re-indexed through IndexModifierBean in a
 * second context, and failures there are only logged. Lookups return null when nothing loaded, and
 * errors reach callers as WebCenterRemoteException carrying a GeneralErrorTags tag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.InUseException;
import com.eskographics.wc.ejb.InvalidIdentityRemoteException;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * With bean-managed transactions the container starts no transaction, so each writing method
 * controls commit and rollback on the JDBC connection directly.
 */
@Stateless(name = "LocationTM")
@LocalBean
@Remote(LocationTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class LocationTMBean implements LocationTM {

    /**
     * Holds the context and connection of the current call between setupWebCenterContext and
     * releaseConnections; every method that sets it up releases it in a finally block, so each
     * call starts from a fresh context.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected LocationDB _locationDB = new LocationDB();
    private static final Logger _logger = LogMgr.getLogger(LocationTMBean.class);

    /**
     * Injected by the container and used only after a write has committed, to re-index the
     * projects tied to the changed location.
     */
    @EJB
    private IndexModifierBean indexModifier;

    /**
     * Runs once after construction; if environment setup fails, the message is printed and the
     * failure is rethrown with the app-context-init tag, so the instance never reaches service.
     */
    @Override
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
    public Location save(String userIdentity, Location location) throws WebCenterRemoteException {

        // Only a null or empty identity is rejected here; whether the identity may perform the
        // save is decided by validateUser below.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        boolean updateIndex = false;
        boolean doRollback = false;

        try {
            _setupUtil.setupWebCenterContext();
            // The second short passed to validateUser differs between updating a loaded location
            // and inserting a new one.
            if (location.isLoaded()) {
                _setupUtil.validateUser(userIdentity, (short) 3, (short) 3);
            } else {
                _setupUtil.validateUser(userIdentity, (short) 3, (short) 2);
            }
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // doRollback turns true only once auto-commit is off, so a failure during setup or
            // validation never rolls back; from here until the commit, any exception leaves it
            // true and the finally block rolls back.
            doRollback = true;

            if (location.isLoaded()) {
                updateIndex = true;
                _locationDB.update(_setupUtil.getWebCenterContext(), location);
            } else {
                // New locations get an ID from the generator scoped to the current site ID before
                // the insert.
                String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextLocationID(_setupUtil.getWebCenterContext().getSiteID());

                _locationDB.insert(_setupUtil.getWebCenterContext(), id, location);
            }
            // successfulUpdate is called before the commit, so it has already run even if the
            // commit then throws and the rows are rolled back.
            location.successfulUpdate();

            _setupUtil.getWebCenterContext().getConnection().commit();
            doRollback = false;

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);

        } catch (WebCenterRemoteException ex) {
            // Rethrown unchanged so its own tag survives instead of being rewrapped as unknown by
            // the generic catch below.
            throw ex;

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

        } finally {
            // A failed rollback is only logged; the inner finally makes sure releaseConnections
            // still runs.
            try {
                if (doRollback) {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                }
            } catch (Exception ex) {
                _logger.log(Level.SEVERE, "LocationTMBean:save", ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }

        // Reached only for updates and only after commit and release, so it needs a new context;
        // any failure here is logged and save still returns normally.
        if (updateIndex) {
            try {
                _setupUtil.setupWebCenterContext();

                // A single Criteria carries the location's object ID as its from-value;
                // markAsDeleted builds the same filter.
                Vector<Criteria> filterList = new Vector<Criteria>();
                Criteria criteria = new Criteria();
                criteria.setCategory(10);
                criteria.setField(6);
                criteria.setFromValue(location.getObjectID());
                filterList.addElement(criteria);

                ProjectMgrDB lProjectMgrDB = new ProjectMgrDB();
                Vector<Project> lProjects = new Vector<Project>();

                lProjectMgrDB.loadList(_setupUtil.getWebCenterContext(), lProjects, filterList);

                // Each matching project is re-indexed by its object ID, one call per project.
                for (int i = 0; i < lProjects.size(); i++) {
                    indexModifier.updateProject(_setupUtil.getWebCenterContext(), lProjects.elementAt(i).getObjectID(), false, false);
                }
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "LocationTMBean:save", e);
            } finally {
                _setupUtil.releaseConnections();
            }
        }

        // Returns the same instance the caller passed in, not a reloaded copy.
        return location;
    }

    @Override
    public Location findById(String userIdentity, String locationId) throws WebCenterRemoteException {
        // Only userIdCheck guards this path; findByIdLocal takes no identity at all.
        UserIdUtils.userIdCheck(userIdentity); // this call checks parameter validity
        return this.findByIdLocal(locationId);
    }

    @Override
    public Location findByIdLocal(String locationId) throws WebCenterRemoteException {
        Location location = new Location();

        // Setup failures release connections in their own catch blocks, because the finally below
        // covers only the load.
        try {
            _setupUtil.setupWebCenterContext();

        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);

        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        try {
            _locationDB.load(_setupUtil.getWebCenterContext(), locationId, location);

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "UNKNOWNSQLEXCEPTION_TAG", ex);

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

        } finally {
            _setupUtil.releaseConnections();
        }

        // load fills the passed object in place; when no row matches it stays unloaded and the
        // caller gets null instead of an exception.
        if (location.isLoaded()) {
            return location;
        } else {
            return null;
        }
    }

    @Override
    public Location findByNameAndCompany(String userIdentity, String name, String companyId) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity); // this call checks parameter validity. We don't need the return value, but we do need it to throw an exception if its got a bad value.
        Location location = new Location();

        try {
            _setupUtil.setupWebCenterContext();

        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            // The result is written into the empty Location created above and not returned by the
            // call.
            _locationDB.findLocationByNameAndCompany(_setupUtil.getWebCenterContext(), name, companyId, location);

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

        } finally {
            _setupUtil.releaseConnections();
        }

        // No match for the name and company pair yields null.
        if (location.isLoaded()) {
            return location;
        } else {
            return null;
        }
    }

    @Override
    public void markAsDeleted(String userIdentity, String locationId) throws WebCenterRemoteException {

        // Same null or empty check as save; the identity is validated against the context only
        // after setup succeeds.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            // check whether the userIdentity is valid for this task
            _setupUtil.validateUser(userIdentity, (short) 3, (short) 4);
        } catch (WebCenterRemoteException ex) {
            // Connections are released before rethrowing, since the transactional try block and
            // its finally are never entered.
            _setupUtil.releaseConnections();
            throw ex;
        }

        // Declared outside the transaction so the projects loaded before deletion are still
        // available for re-indexing after the commit.
        Vector<Project> lProjects = new Vector<Project>();

        boolean doRollback = false;

        try {
            // Execute the following in a single transaction
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            // Projects tied to the location are loaded before markAsDeleted runs, in the same
            // transaction, so the list reflects the rows as they were before deletion.
            Vector<Criteria> filterList = new Vector<Criteria>();
            Criteria criteria = new Criteria();
            criteria.setCategory(10);
            criteria.setField(6);
            criteria.setFromValue(locationId);
            filterList.addElement(criteria);

            ProjectMgrDB lProjectMgrDB = new ProjectMgrDB();
            lProjectMgrDB.loadList(_setupUtil.getWebCenterContext(), lProjects, filterList);

            // Delete the object
            _locationDB.markAsDeleted(_setupUtil.getWebCenterContext(), locationId);

            // doRollback is set only in the catch blocks; a successful commit leaves it false and
            // skips the rollback.
            _setupUtil.getWebCenterContext().getConnection().commit();

        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);

        } catch (SQLForeignKeyException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", ex);
            throw new InUseException("LOCATIONINUSE_TAG", ex.getMessage());

        } catch (SQLException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);

        } catch (Exception ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", ex2);
                }
            }
            // release the connections at the last possible moment.
            _setupUtil.releaseConnections();
        }

        // Reached only when the transaction committed, because every catch above rethrows; index
        // errors here are logged and not passed on.
        try {
            // always update the index after the db has been succesfully updated.
            _setupUtil.setupWebCenterContext();

            for (int i = 0; i < lProjects.size(); i++) {

                indexModifier.updateProject(_setupUtil.getWebCenterContext(), lProjects.elementAt(i).getObjectID(), false, false);
            }
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    public LocationView loadLocationView(String userIdentity, String locationId) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity); // this call checks parameter validity. We don't need the return value, but we do need it to throw an exception if its got a bad value.
        LocationView locView = new LocationView();

        boolean retval = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            // The boolean from LocationDB, not the state of locView, decides between returning the
            // view and returning null.
            retval = _locationDB.loadLocationView(_setupUtil.getWebCenterContext(), locationId, locView);

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return locView;
        } else {
            return null;
        }
    }

    @Override
    public Vector<User> getAssociatedUsersList(String userIdentity, String locationId,
                                               Vector<Criteria> filterList, boolean activeOnly) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Starts with capacity 5 and grows by 5 as LocationDB appends users.
        Vector<User> userList = new Vector<User>(5, 5);

        boolean retval = false;

        try {
            _setupUtil.setupWebCenterContext();
            // Verify the user is a valid user with permission to see project user list

            _setupUtil.validateProjectCreatorRights(userIdentity);

            // Project creator rights are checked instead of validateUser; the remote path always
            // passes false for shouldOrder.
            retval = getAssociatedUsersListLocal(_setupUtil.getWebCenterContext(), locationId, userList, filterList, activeOnly, false);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);

        } catch (WebCenterRemoteException e) {
            throw e;

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return userList;
        } else {
            return null;
        }
    }

    /**
     * Uses the caller's context and neither opens nor releases connections, so the caller owns
     * that lifecycle. userList is filled in place, LocationDB's boolean is returned as it is, and
     * every failure is logged before wrapping.
     */
    @Override
    public boolean getAssociatedUsersListLocal(AppContext ctx, String locationID, List<User> userList, Vector<Criteria> filterList, boolean activeOnly, boolean shouldOrder) throws WebCenterRemoteException {
        boolean retval = false;
        try {
            retval = _locationDB.getAssociatedUsersList(ctx, locationID, userList, filterList, activeOnly, shouldOrder);

        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "LocationTMBean:getAssociatedUsersListLocal", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "LocationTMBean:getAssociatedUsersListLocal", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "LocationTMBean:getAssociatedUsersListLocal", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

        }
        return retval;
    }

    @Override
    public Vector<Location> getLocationListModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Stays empty unless a branch below fills it or replaces it with the full list.
        Vector<Location> visibleLocationList = new Vector<Location>();

        boolean retval = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            Vector<Location> locationList = new Vector<Location>();

            // All locations modified since the given time are loaded first; the identity is
            // authenticated only afterwards.
            retval = _locationDB.getLocationListModifiedSince(_setupUtil.getWebCenterContext(), locationList, modifiedSince);

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                InvalidIdentityRemoteException e = new InvalidIdentityRemoteException("Identity tag not valid");
                _logger.log(Level.SEVERE, "LocationTMBean:getLocationListModifiedSince", e);
                throw e;
            } // if

            // Admins see every loaded location. Other users with visibility rows see only
            // locations whose IDs appear in those rows; without rows they see everything if they
            // are managers or project creators, otherwise nothing. Example: rows for L1 and L3,
            // loaded list L1, L2, L3, result L1 and L3.
            if (!aco.isAdmin()) {
                //get list of linked locations
                MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
                Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>();
                compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), locList, null);
                // make list of visible locations
                if (locList.size() > 0) {
                    // Collects the location IDs from the user's visibility rows; contains below
                    // compares them by equals against each object ID.
                    Vector<String> locIDs = new Vector<String>();
                    for (int i = 0; i < locList.size(); i++) {
                        MgrCompanyVis compVis = locList.elementAt(i);
                        locIDs.addElement(compVis.getLocationID());
                    }
                    for (int i = 0; i < locationList.size(); i++) {
                        Location location = locationList.elementAt(i);
                        String locID = location.getObjectID();
                        if (locIDs.contains(locID)) {
                            visibleLocationList.add(location);
                        } // if
                    } // for
                } // if
                else if (aco.isMgr() || aco.isProjectCreator()) {
                    // Shares the loaded vector itself rather than copying it.
                    visibleLocationList = locationList;
                }

            } // if
            else {
                visibleLocationList = locationList;
            }

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);

        } catch (WebCenterRemoteException ex) {
            throw ex;

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);

        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);

        } finally {
            _setupUtil.releaseConnections();
        }

        // A false result from LocationDB yields null even after filtering, while a true result
        // with no visible locations yields an empty vector.
        if (retval) {
            return visibleLocationList;
        } else {
            return null;
        }
    }

    @Override
    @WCRAdmin
    public void mergeLocations(String userIdentity, final String targetLocationID, final List<String> sourceLocationIDs) throws WebCenterRemoteException {
        try {
            // Both checks run before any context is opened. InvalidParameterException is unchecked
            // and neither catch below handles it, so it reaches the caller unwrapped after the
            // finally releases connections.
            if (!CollectionUtils.checkForValue(sourceLocationIDs)) {
                throw new InvalidParameterException("The sourceLocationIDs list cannot be empty");
            }

            if (!IdGenerator.isIDFormat(targetLocationID)) {
                throw new InvalidParameterException("The targetLocationID is not a valid ID");
            }

            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();

            // All merges run inside one exec callback on the context's connection, handed to
            // TransactionUtil.withTransaction.
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

                @Override
                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        for (String sourceLocationID : sourceLocationIDs) {
                            // Sources that are not in ID format or equal the target are skipped
                            // without error; with target T and sources A, T and a malformed ID,
                            // only A is merged into T.
                            if (IdGenerator.isIDFormat(sourceLocationID) &&
                                !Objects.equals(sourceLocationID, targetLocationID)) {
                                _locationDB.mergeLocations(ctx, sourceLocationID, targetLocationID);
                            }
                        }
                        return null;

                    } catch (SQLException e) {
                        throw e;
                    } catch (WebCenterRemoteException e) {
                        throw e;
                    } catch (Exception e) {
                        _logger.log(Level.SEVERE, "LocationTMBean:mergeLocations", e);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                }
            });
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "LocationTMBean:mergeLocations", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);

        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "LocationTMBean:mergeLocations", e);
            throw e;

        } finally {
            _setupUtil.releaseConnections();
        }
    }
}
