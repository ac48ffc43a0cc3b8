/*
 * Sets up, per thread, the AppContext of one bean call, and checks the caller's session, rights
 * and licences. The usual path is withContext: it opens a connection, runs the code with the
 * context, maps failures to WebCenterRemoteException and always releases the connection. The
 * instance validators read the thread's context, so they must run between setupWebCenterContext
 * and releaseConnections. The static ones need only the session. A shared flag lets the loss and
 * the return of the database each be logged once.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Each bean's helper: it sets up and releases the context of a call and checks the caller's
 * session and rights.
 */
public class EjbSetup {

    private static final Logger log = LogMgr.getLogger(EjbSetup.class);

    /**
     * Shared by all instances and threads. compareAndSet lets only the first switch in each
     * direction log, so repeated failures do not flood the log.
     */
    private static final AtomicBoolean dbWasDown = new AtomicBoolean();
    /** The projects that hold the document of id ?3: its own and those it is placed in. */
    private static final String DOC_PROJECTS = "SELECT PROJECT_ID FROM WEBCENTER.WC_DOCUMENT WHERE OBJECT_ID = ?3 AND DELETED = FALSE"
            + " UNION SELECT PROJECT_ID FROM WEBCENTER.WC_PROJECT_DOC WHERE DOCUMENT_ID = ?3";

    /** The context of the call under way, per thread: one EjbSetup may serve concurrent calls. */
    private final ThreadLocal<AppContext> context = new ThreadLocal<>();

    /** Code run in a set-up context that gives a result. */
    public interface ContextFunction<T> {
        T apply(AppContext ctx) throws Exception;
    }

    /** Code run in a set-up context. */
    public interface ContextConsumer {
        void accept(AppContext ctx) throws Exception;
    }

    /**
     * Checks once per bean instance that the database can be reached.
     */
    public void setupEnvironment() throws NamingException {
        try {
            // Opening and closing one connection is the whole check. A failure to connect reaches
            // the caller as WebCenterRemoteException.
            JBossDBConnectionWorkaround.getConnection().close();
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Opens the connection of this call.
     */
    public void setupWebCenterContext() throws SQLException {
        // Replaces any context still set on this thread without closing it, so each setup must be
        // paired with releaseConnections.
        context.set(new AppContext(JBossDBConnectionWorkaround.getConnection()));
        // A successful connection after setDBWasDown clears the flag and logs the recovery once.
        if (dbWasDown.compareAndSet(true, false)) {
            log.info("The database can be reached again.");
        }
    }

    public AppContext getWebCenterContext() {
        return context.get();
    }

    /**
     * Closes the connection of this call; a failure is only logged.
     */
    public void releaseConnections() {
        AppContext ctx = context.get();
        // Nothing was set up, or it was released already, so a second call does nothing.
        if (ctx == null) {
            return;
        }
        try {
            ctx.getConnection().close();
        } catch (Exception e) {
            log.log(Level.WARNING, "Failed to close the connection", e);
        }
        // The entry is removed even when close failed, so a reused thread does not carry this
        // call's context into its next call.
        context.remove();
    }

    /**
     * Runs the code in a set-up context and releases it; a failure reaches the caller as
     * WebCenterRemoteException.
     */
    public <T> T withContext(ContextFunction<T> code) {
        try {
            // Setup sits inside the try, so a failed connection also goes through the mapping
            // below and the finally, where releaseConnections finds no context and returns.
            setupWebCenterContext();
            return code.apply(context.get());
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            releaseConnections();
        }
    }

    public void withContextNoReturn(ContextConsumer code) {
        // Adapts the consumer to withContext by returning null, so both forms share the same
        // setup, error mapping and release.
        withContext(ctx -> {
            code.accept(ctx);
            return null;
        });
    }

    /**
     * Checks that the identity is a session whose user holds the privilege on the object type.
     * Runs in the set-up context.
     */
    public void validateUser(String userIdentity, short objectType, short privilege) {
        // The session is checked first, so an unknown identity fails with INVALIDPARAMETER before
        // any query runs.
        AccessControlObject aco = validateUser(userIdentity);
        // context.get() is null outside a set-up context, which would end in a
        // NullPointerException here.
        try (PreparedStatement stmt = context.get().getConnection().prepareStatement(
                "SELECT 1 FROM WEBCENTER.WC_USER_RIGHT WHERE USER_ID = ? AND OBJECT_TYPE = ? AND PRIVILEGE = ?")) {
            stmt.setString(1, aco.getUserId());
            stmt.setShort(2, objectType);
            stmt.setShort(3, privilege);
            try (ResultSet rs = stmt.executeQuery()) {
                // One matching row is enough to grant the privilege.
                if (!rs.next()) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                            "No privilege " + privilege + " on object type " + objectType);
                }
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Checks that the identity is a session whose user may see the user's details: an
     * administrator, the user, or the one who created the user. Runs in the set-up context.
     */
    public void validateUserDetailsAndCreator(String userIdentity, String userID) {
        AccessControlObject aco = validateUser(userIdentity);
        // The id is checked after the session, so a bad identity is reported before a bad user id.
        // For example, 00001_0000000123 passes and 123 fails.
        if (!IdGenerator.isIDFormat(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user ID parameter");
        }
        // Administrators and the users themselves return here, before any query runs.
        if (aco.isAdmin() || userID.equals(aco.getUserId())) {
            return;
        }
        try (PreparedStatement stmt = context.get().getConnection().prepareStatement(
                "SELECT 1 FROM WEBCENTER.WC_USER WHERE OBJECT_ID = ? AND CREATED_BY = ?")) {
            stmt.setString(1, userID);
            stmt.setString(2, aco.getUserId());
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                            "No right to the details of user " + userID);
                }
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Checks that the identity is a session of an administrator or a project creator.
     */
    public void validateProjectCreatorRights(String userIdentity) {
        AccessControlObject aco = validateUser(userIdentity);
        // An administrator passes even without the project creator flag.
        if (!aco.isAdmin() && !aco.isProjectCreator()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The user is no project creator");
        }
    }

    /**
     * @return the session of the identity; refused when there is none
     */
    public static AccessControlObject validateUser(String userIdentity) {
        // Null and empty identities are refused before the session lookup is tried.
        if (userIdentity == null || userIdentity.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        AccessControlObject aco = getAccessControlObject(userIdentity);
        if (aco == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No session for the user identity");
        }
        return aco;
    }

    public static void validateAdministrator(String userIdentity) {
        if (!validateUser(userIdentity).isAdmin()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The user is not an administrator");
        }
    }

    /**
     * Checks that the licences hold a task licence of the level (an advanced one also serves
     * basic tasks).
     */
    public static void validateTaskLicense(boolean basic) {
        if (!LicenseFactory.createLicenseMgr().hasTaskLicense(basic)) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
                    "No " + (basic ? "basic" : "advanced") + " task licence");
        }
    }

    /**
     * @return true when the licences hold a task licence
     */
    public boolean hasTaskManagementLicense() {
        // Makes the same check as validateTaskManagementLicense, but answers with a boolean
        // instead of throwing.
        return LicenseFactory.createLicenseMgr().hasTaskLicense(true);
    }

    /**
     * Refuses the call when the licences hold no task licence.
     */
    public void validateTaskManagementLicense() {
        validateTaskLicense(true);
    }

    /**
     * Checks that the identity is a session whose user may reach the project at the level (1 read,
     * 2 create, 3 update, 4 delete): an administrator, or a member of the project of that level at
     * least, by the user's own membership or a group's. Runs in the set-up context.
     */
    public void validateProject(String userIdentity, String projectID, short level) {
        // With "?3" as the projects query, the IN list is just the bound project id, so the shared
        // membership query serves a single project.
        validateProjectMember(userIdentity, "?3", projectID, level, "project " + projectID);
    }

    /**
     * Checks that the identity is a session whose user may reach the document at the level in one of
     * the projects that hold it (its own and those it is placed in), as validateProject does.
     */
    public void validateDocCombined(String userIdentity, String docID, short level) {
        // For a document, the IN list is DOC_PROJECTS, so membership of any project that holds the
        // document, or that it is placed in, is enough.
        validateProjectMember(userIdentity, DOC_PROJECTS, docID, level, "document " + docID);
    }

    private void validateProjectMember(String userIdentity, String projects, String objectID, short level, String what) {
        AccessControlObject aco = validateUser(userIdentity);
        // Administrators pass here without a query, so for them no set-up context is needed.
        if (aco.isAdmin()) {
            return;
        }
        try {
            if (!isProjectMember(getWebCenterContext().getConnection(), aco.getUserId(), projects, objectID, level)) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "No right " + level + " on the " + what);
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * @return whether the user is a member, by the user's own membership or a group's, of one of the
     *         projects (a query of ?3, the object's id) at the level at least
     */
    private static boolean isProjectMember(Connection connection, String userId, String projects, String objectID, short level)
            throws SQLException {
        // Direct and group memberships are merged with UNION ALL, so a user may match through
        // several rows, and rs.next() needs only one. For example, a direct level 1 and a group
        // level 3 on the same project pass a level-2 check through the group row.
        try (PreparedStatement stmt = connection.prepareStatement("SELECT 1 FROM ("
                + "SELECT PROJECT_ID, ACCESS_LEVEL FROM WEBCENTER.WC_PROJECT_MEMBER WHERE USER_ID = ?1 UNION ALL"
                + " SELECT M.PROJECT_ID, M.ACCESS_LEVEL FROM WEBCENTER.WC_PROJECT_GROUP_MEMBER M JOIN WEBCENTER.WC_USER_IN_GROUP G"
                + " ON G.GROUP_ID = M.GROUP_ID WHERE G.USER_ID = ?1) WHERE ACCESS_LEVEL >= ?2 AND PROJECT_ID IN (" + projects + ")")) {
            stmt.setString(1, userId);
            stmt.setShort(2, level);
            // Index 3 fills every ?3 in the spliced projects text: the project id for
            // validateProject, the document id for DOC_PROJECTS.
            stmt.setString(3, objectID);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Queues the fetch of the user's permission on the document, in the set-up context: an
     * administrator and the members of the projects that hold the document may view it, as
     * validateDocCombined allows them.
     */
    public FetchResult<Permission> getDocPermission(FetchHandler fh, AccessControlObject aco, String docID) {
        AppContext ctx = context.get();
        // The context is read now, on the caller's thread. If the fetch runs on another thread or
        // after release, context.get() there would not give this call's context.
        return fh.fetch(() -> {
            Permission permission = new Permission();
            // Level 1 is read, so this grants view exactly when validateDocCombined would allow
            // read access.
            permission.setView(aco.isAdmin() || isProjectMember(ctx.getConnection(), aco.getUserId(), DOC_PROJECTS, docID, (short) 1));
            return permission;
        });
    }

    public static AccessControlObject getAccessControlObject(String userIdentity) {
        // validateUser treats a null result as having no session.
        return AccessControlMgr.getInstance().authenticate(userIdentity);
    }

    /**
     * @return the container's data source of the configured name
     */
    public static DataSource lookUpDataSource() throws SQLException {
        try {
            // With the configured name, this looks up java:/WebCenterDS.
            return (DataSource) new InitialContext().lookup("java:/" + AppConfig.getInstance().getDatasourceName());
        } catch (NamingException e) {
            // A missing name becomes an SQLException, so callers handle it like any database
            // failure.
            throw new SQLException("Data source not found", e);
        }
    }

    public static void setDBWasDown() {
        if (dbWasDown.compareAndSet(false, true)) {
            log.severe("The database cannot be reached.");
        }
    }

    /**
     * Marks the database as down when the failure is a failed connection (SQL state class 08).
     */
    public static void checkIfDBWasDown(Exception e) {
        // String.valueOf turns a null SQL state into "null", so an exception with no state never
        // matches, instead of throwing.
        if (e instanceof SQLException && String.valueOf(((SQLException) e).getSQLState()).startsWith("08")) {
            setDBWasDown();
        }
    }
}
