/*
 * Checks the Cleanup bean end to end. A run must purge rows deleted long enough ago and remove
 * unreferenced files, and a stop must end a run between cleaners. The tests also cover who may
 * start and stop a run, and the password reset for the cleanup account. Runs are asynchronous:
 * startCleanup returns at once, and awaitRun polls currentResult until it holds a run that began
 * after a given time and ended with "cleanup done". Start and stop rights depend on the caller and
 * on the WC_CLEANUP_ENABLE_STARTING and WC_CLEANUP_ENABLE_STOPPING profile defaults, which the
 * tests switch off and back on. All tests share one server, its sessions and its database.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.wcr.sso.mgmt.LoginResponse;
import com.dorviza.wcr.sso.mgmt.LoginService;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.beans.Cleanup;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.util.AppConfig;
import com.eskographics.wc.ejb.ErrorTag;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CleanupBeanTest {

    /** The tables that hold nothing but the id and the deletion. */
    private static final String[] PLAIN = { "WC_DAM_CONNECTION", "WC_DOC_REFERENCE", "WC_RESTRICTED_SET", "WC_SAVED_SEARCH",
            "WC_CONVERSION", "WC_HIERARCHICAL_BOARD", "WC_CHARACTERISTIC", "WC_DOWNLOAD_FORMAT", "WC_CART", "WC_RULE" };
    /** The other tables of cleanup-fixture.sql's deleted rows. */
    private static final String[] FIXTURE = { "WC_USER", "WC_CATEGORY", "WC_ATTRIBUTE", "WC_PROJECT", "WC_FOLDER", "WC_DOC_VERSION",
            "WC_DOCVERSION_APPROVAL_INFO", "WC_PROJECT_TASK", "WC_DISCUSSION_THREAD", "WC_SSO_USER_CONFIG", "WC_DELEGATION",
            "WC_COMPANY", "WC_COMPANY_TYPE", "WC_MENU", "WC_LISTS" };

    private static TestServer server;
    private static Cleanup cleanup;
    private static String admin;
    private static String user;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        cleanup = server.bean("Cleanup", Cleanup.class);
        admin = TestServer.session(TestServer.ADMIN);
        user = TestServer.session(TestServer.USER);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * The L makes the product long: 800 hours is 2,880,000,000 ms, which is beyond
     * Integer.MAX_VALUE.
     */
    private static Timestamp hoursAgo(int hours) {
        return new Timestamp(System.currentTimeMillis() - hours * 3600_000L);
    }

    /** Waits (at most 30 s) for the end of a run started at the time, and gives its messages. */
    private static List<String> awaitRun(long started) throws InterruptedException {
        // 600 polls of 50 ms give the 30 s limit.
        for (int i = 0; i < 600; i++) {
            List<Pair<Date, String>> result = cleanup.currentResult();
            // The first message's time must not be earlier than started, so the result of an
            // earlier run is not taken. The last message must be "cleanup done", so a run still
            // going is not taken either.
            if (!result.isEmpty() && result.get(0).getLeft().getTime() >= started
                    && "cleanup done".equals(result.get(result.size() - 1).getRight())) {
                List<String> messages = new ArrayList<>();
                result.forEach(message -> messages.add(message.getRight()));
                return messages;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no run ended: " + cleanup.currentResult());
    }

    private static long count(String table, String where, Object... values) throws Exception {
        // Table and condition are joined into the SQL text; only the values are bound. COUNT comes
        // back as Long.
        return (Long) query("SELECT COUNT(*) FROM WEBCENTER." + table + " WHERE " + where, values);
    }

    @Test
    public void aRunRemovesWhatWasDeletedBeforeTheAgeThenTheOrphanedFiles() throws Exception {
        for (String table : PLAIN) {
            String insert = "INSERT INTO WEBCENTER." + table + " (OBJECT_ID, DELETED, DELETED_TIME) VALUES (?, ?, ?)";
            // Row 1 was deleted 800 hours ago and row 2 700 hours ago; row 3 is live. At the
            // 720-hour age only row 1 is older, so each table keeps 2 rows.
            sql(insert, "00001_0000000001", true, hoursAgo(800));
            sql(insert, "00001_0000000002", true, hoursAgo(700));
            sql(insert, "00001_0000000003", false, null);
        }
        sql("RUNSCRIPT FROM 'classpath:/sql/cleanup-fixture.sql'");
        for (String table : FIXTURE) {
            // Every deleted row of the script now falls 800 hours back, beyond 720, so none may
            // remain.
            sql("UPDATE WEBCENTER." + table + " SET DELETED_TIME = ? WHERE DELETED", hoursAgo(800));
        }
        File store = AppConfig.getInstance().getFileStoreDir();
        new File(store, "kept").mkdirs();
        // Files go straight into the file store. At the end gone.pdf must be gone and
        // kept/live.pdf must still exist.
        Files.write(new File(store, "gone.pdf").toPath(), new byte[1]);
        Files.write(new File(store, "kept/live.pdf").toPath(), new byte[1]);

        // refused starts: a user's, and the administrator's while starting is switched off
        assertFalse(cleanup.isCleanupStartAllowed(user));
        // A refused start throws nothing, so these calls only show that no exception comes back.
        cleanup.startCleanup(user, 0);
        sql("UPDATE WEBCENTER.WC_PROFILE_DEFAULT SET KEY_VALUE = '0' WHERE KEY_NAME = 'WC_CLEANUP_ENABLE_STARTING'");
        assertFalse(cleanup.isCleanupStartAllowed(admin));
        cleanup.startCleanup(admin, 0);
        sql("UPDATE WEBCENTER.WC_PROFILE_DEFAULT SET KEY_VALUE = '1' WHERE KEY_NAME = 'WC_CLEANUP_ENABLE_STARTING'");

        // started is taken after the refused starts, so awaitRun can only accept the run below.
        long started = System.currentTimeMillis();
        // The age is -1, yet the run reports 720 hours, as the assertion below shows.
        cleanup.startCleanup(admin, -1);
        List<String> messages = awaitRun(started);
        assertTrue(messages.toString(), messages.contains("will clean up data older than 720 hours"));
        // each of the 23 cleaners, then the files
        assertEquals(messages.toString(), 24, messages.stream().filter(m -> m.matches("finished \\w+ cleanup")).count());
        // The file cleanup finishes last, just before "cleanup done".
        assertEquals("finished file cleanup", messages.get(messages.size() - 2));

        for (String table : PLAIN) {
            assertEquals(table, 2, count(table, "TRUE"));
        }
        for (String table : FIXTURE) {
            assertEquals(table, 0, count(table, "DELETED_TIME < ?", hoursAgo(720)));
        }
        assertEquals(0, count("WC_COMPLEX_STAGE_APPROVER", "TRUE"));
        assertEquals(1, count("WC_DOCUMENT", "OBJECT_ID = '00001_0000000905'"));
        assertFalse(new File(store, "gone.pdf").exists());
        assertTrue(new File(store, "kept/live.pdf").exists());
    }

    @Test
    public void stopEndsTheRunBeforeTheNextCleaner() throws Exception {
        String insert = "INSERT INTO WEBCENTER.WC_DOCVERSION_APPROVAL_INFO (OBJECT_ID, DOCVERSION_ID, STAGE_ID, DOCUMENT_ID, PROJECT_ID,"
                + " DELETED, DELETED_TIME) VALUES (?, 'v', 's', 'd', 'p', TRUE, ?)";
        // These rows were deleted 10 hours ago, so the age of 1 hour used below covers them.
        sql(insert, "00001_0000000801", hoursAgo(10));
        sql("INSERT INTO WEBCENTER.WC_MENU (OBJECT_ID, NAME, DELETED, DELETED_TIME) VALUES ('00001_0000000802', 'm', TRUE, ?)", hoursAgo(10));
        // H2 waits this long for a lock before failing, so the blocked cleaner waits instead of
        // erroring.
        sql("SET DEFAULT_LOCK_TIMEOUT 60000"); // the cleaner's wait outlasts a slow machine
        long started = System.currentTimeMillis();
        // the approvals' cleaner, the first, waits for the row this transaction holds
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            // The update is not committed, so this transaction keeps the row's lock until the
            // rollback.
            con.setAutoCommit(false);
            try (PreparedStatement hold = con.prepareStatement(
                    "UPDATE WEBCENTER.WC_DOCVERSION_APPROVAL_INFO SET STAGE_ID = 't' WHERE OBJECT_ID = '00001_0000000801'")) {
                hold.executeUpdate();
            }
            cleanup.startCleanup(admin, 1);
            // Waits up to 200 polls of 25 ms, 5 s, for the run to be reported as going.
            for (int i = 0; i < 200 && cleanup.isStopped(); i++) {
                Thread.sleep(25);
            }
            assertTrue(cleanup.isCleaningUp());
            // The ordinary user's stop is ignored without an exception.
            cleanup.stopCleanup(user);
            sql("UPDATE WEBCENTER.WC_PROFILE_DEFAULT SET KEY_VALUE = '0' WHERE KEY_NAME = 'WC_CLEANUP_ENABLE_STOPPING'");
            assertFalse(cleanup.isCleanupStopAllowed(admin));
            cleanup.stopCleanup(admin);
            // With stopping switched off, even the administrator's stop leaves the run going.
            assertFalse(cleanup.isStopped());
            sql("UPDATE WEBCENTER.WC_PROFILE_DEFAULT SET KEY_VALUE = '1' WHERE KEY_NAME = 'WC_CLEANUP_ENABLE_STOPPING'");
            cleanup.stopCleanup(admin);
            assertTrue(cleanup.isStopped());
            // The rollback frees the row, so the approvals cleaner ends and the run can see the
            // stop.
            con.rollback();
        }
        List<String> messages = awaitRun(started);
        // The message after "Starting Approval cleanup" must be "cleaning aborted", so the run
        // ends before the DocReferenceTM cleaner starts. The menu row, though old enough, stays.
        assertEquals(messages.toString(), "cleaning aborted", messages.get(messages.indexOf("Starting Approval cleanup") + 1));
        assertFalse(messages.contains("Starting DocReferenceTM cleanup"));
        assertEquals(1, count("WC_MENU", "OBJECT_ID = '00001_0000000802'"));
    }

    @Test
    public void theResetPasswordReachesTheListenerAndSignsTheCleanupUserIn() throws Exception {
        String password;
        // Port 0 takes a free port; the backlog of 1 is enough for the single connection.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLocalHost())) {
            TestServer.assertRefused("PERMISSION_DENIED", () -> cleanup.resetCleanupPassword(user, listener.getLocalPort()));
            cleanup.resetCleanupPassword(admin, listener.getLocalPort());
            try (Socket socket = listener.accept(); DataInputStream in = new DataInputStream(socket.getInputStream())) {
                // readUTF reads a two-byte length and then that many bytes of modified UTF-8, so
                // the sender must use the matching format.
                password = in.readUTF();
            }
        }
        assertEquals(40, password.length());
        LoginService login = server.bean("LoginService", LoginService.class);
        SSOHttpRequest req = new SSOHttpRequest();
        req.username = "cleanup";
        req.password = password;
        req.localAddress = "127.0.0.1";
        req.remoteAddress = "127.0.0.2";
        // Signing in as "cleanup" with the received password must stop only at the licence, so the
        // first error's tag is expected to be NOTLICENSED.
        LoginResponse response = login.authenticate(req, null, LoginMethod.LoginBy.WEB, true);
        assertEquals(new ErrorTag("NOTLICENSED"), response.getErrors().get(0).getB());
    }
}
