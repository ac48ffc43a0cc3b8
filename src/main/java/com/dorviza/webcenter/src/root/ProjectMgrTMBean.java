/*
 * A stateless bean for project membership and housekeeping. inviteUserWhenNoAccess authenticates
 * an identity and then upserts a member row. cleanup, through Cleanable, hands deleted folder and
 * project rows to DeletedRows. fileCleanup deletes files in the file store that no version row
 * names. Each database step runs inside EjbSetup.withContextNoReturn, which ejbCreate must have
 * prepared.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.DeletedRows;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Projects and their members.
 */
@Stateless(name = "ProjectMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements Cleanable {

    private static final Logger log = LogMgr.getLogger(ProjectMgrTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            // The bean fails to create rather than run without an environment.
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * Makes the session's user a member of the project when the user is not one yet; an unknown
     * session invites nobody.
     */
    public void inviteUserWhenNoAccess(String userIdentity, String projectID) {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        // A null result means the identity could not be authenticated, and nothing is written.
        if (aco == null) {
            return;
        }
        _setupUtil.withContextNoReturn(ctx -> {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "MERGE INTO WEBCENTER.WC_PROJECT_MEMBER (PROJECT_ID, USER_ID) KEY (PROJECT_ID, USER_ID) VALUES (?, ?)")) {
                stmt.setString(1, projectID);
                stmt.setString(2, aco.getUserId());
                stmt.executeUpdate();
            }
        });
    }

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        _setupUtil.withContextNoReturn(ctx -> {
            DeletedRows.remove(ctx, ageHours, running, "WC_FOLDER");
            // The project-referencing table.column pairs are passed along with WC_PROJECT, so
            // DeletedRows handles those rows together with the projects.
            DeletedRows.remove(ctx, ageHours, running, "WC_PROJECT", "WC_PROJECT_ATTR_VALUE.OWNER_ID",
                    "WC_PROJECT_MEMBER.PROJECT_ID", "WC_PROJECT_GROUP_MEMBER.PROJECT_ID", "WC_PROJECT_ROLE_ASSIGNMENT.PROJECT_ID");
        });
    }

    @Override
    public String getLoggingName() {
        return "ProjectMgrTM";
    }

    /**
     * Removes from the file store, one at a time while running holds, the files that no document
     * version's row names.
     */
    public void fileCleanup(AtomicBoolean running) {
        File store = AppConfig.getInstance().getFileStoreDir();
        // When the store is missing or not a directory, nothing is deleted and no query runs.
        if (!store.isDirectory()) {
            return;
        }
        _setupUtil.withContextNoReturn(ctx -> {
            // Each name is resolved against the store and normalized, so "a/../b.pdf" and "b.pdf"
            // match the same walked path.
            Set<Path> kept = new HashSet<>();
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "SELECT FILE_NAME FROM WEBCENTER.WC_DOC_VERSION WHERE FILE_NAME IS NOT NULL");
                    ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // The full set of kept paths is built before any file is deleted.
                    kept.add(new File(store, rs.getString(1)).toPath().normalize());
                }
            }
            // Files.walk is lazy and is closed by the try-with-resources. Only regular files pass
            // the filter, so directories are never deleted.
            try (Stream<Path> files = Files.walk(store.toPath())) {
                Iterator<Path> it = files.filter(Files::isRegularFile).iterator();
                // running is checked before each file, so clearing it stops the walk after the
                // current file; files already removed stay removed.
                while (running.get() && it.hasNext()) {
                    Path file = it.next();
                    // The walked path is normalized as the kept paths were, and both are built
                    // from the same store path, so they compare alike.
                    if (!kept.contains(file.normalize())) {
                        Files.delete(file);
                    }
                }
            }
        });
    }
}
