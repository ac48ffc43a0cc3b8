/*
 * Starts the program inside the test JVM through Launcher.boot, over a database chosen by URL.
 * Before the boot it builds a fresh server folder whose copy of standalone.xml points at that URL,
 * and it sets the JVM-wide system properties that the boot reads. The returned instance owns the
 * embeddable EJB container: tests look beans up through it and close it at the end. The static
 * helpers run SQL through the program's own connection source, so they work only while a server is
 * up. They also insert session rows that stand for signed-in users. The properties are JVM-wide,
 * so each start overrides the folders of the one before.
 */
package com.dorviza.webcenter;

import com.dorviza.webcenter.external.ExternalApp;
import com.dorviza.webcenter.host.Launcher;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.src.util.AppConfig;
import com.eskographics.wc.ejb.ErrorTag;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.NamingException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Boots the program in the test's JVM over a database of its own, the way the launcher does, and
 * calls its beans as a client does.
 */
public final class TestServer implements AutoCloseable {

    /**
     * User ids for session(). Tests use ADMIN where administrator rights are needed and USER as an
     * ordinary user who is refused.
     */
    public static final String ADMIN = "00001_0000000001";
    public static final String USER = "00001_0000000003";
    /** The in-memory database of the tests; it lives until the test's JVM ends. */
    public static final String MEMORY_DB = "jdbc:h2:mem:webcenter;DB_CLOSE_DELAY=-1";

    /**
     * The container is created by Launcher.boot and closed only by close().
     */
    private final EJBContainer container;

    private TestServer(EJBContainer container) {
        this.container = container;
    }

    /** Boots over a fresh in-memory database. */
    public static TestServer start() throws IOException {
        return start(MEMORY_DB);
    }

    /**
     * Boots over the database of the URL, with a server folder whose standalone.xml names it, and a
     * log folder and a data root of its own.
     */
    public static TestServer start(String url) throws IOException {
        return start(url, null);
    }

    /** Boots as start(url) does, over the data root given (null: one of its own). */
    public static TestServer start(String url, Path data) throws IOException {
        // Each start gets a new folder under target, so configuration and logs of earlier starts
        // are never reused.
        Path base = Files.createTempDirectory(Paths.get("target"), "server");
        Files.createDirectories(base.resolve("configuration"));
        // The path is relative to the working directory, so tests must run from the project folder
        // that holds server/configuration.
        String standalone = new String(Files.readAllBytes(Paths.get("server/configuration/standalone.xml")), "UTF-8");
        Files.write(base.resolve("configuration/standalone.xml"),
                standalone.replaceFirst("<connection-url>[^<]*<", "<connection-url>" + url + "<").getBytes("UTF-8"));
        System.setProperty("jboss.server.base.dir", base.toString());
        // With data null, the data root is the folder's own data subfolder.
        System.setProperty(AppConfig.DATA_ROOT_PROPERTY, (data != null ? data : base.resolve("data")).toString());
        // A log folder already set, by the build or an earlier start, is kept.
        if (System.getProperty("jboss.server.log.dir") == null) {
            System.setProperty("jboss.server.log.dir", base.resolve("log").toString());
        }
        if (System.getProperty(ExternalApp.MANUAL_VIEWER) == null) {
            // the program's start spawns the alternate view server unless this says no; a test that
            // wants it sets the setting to "true" first
            System.setProperty(ExternalApp.MANUAL_VIEWER, "false");
        }
        return new TestServer(Launcher.boot());
    }

    public static File logDir() {
        return new File(System.getProperty("jboss.server.log.dir"));
    }

    /** Looks up the bean's view of the type, by the bean's name. */
    public <T> T bean(String beanName, Class<T> type) throws NamingException {
        // The JNDI name is BEAN_PREFIX, the bean name, '!' and the interface's full class name.
        // cast throws ClassCastException if the object found is not of the type.
        return type.cast(container.getContext().lookup(Launcher.BEAN_PREFIX + beanName + "!" + type.getName()));
    }

    /** Inserts a session row for the user, as a login would, and returns its encrypted id. */
    public static String session(String userId) throws SQLException {
        return session(userId, null);
    }

    /** Inserts a session row for the user on the sign-on instance and returns its encrypted id. */
    public static String session(String userId, String ssoiid) throws SQLException {
        // A random UUID stands as the encrypted id, so repeated calls for one user give distinct
        // sessions.
        String id = UUID.randomUUID().toString();
        sql("INSERT INTO WEBCENTER.WC_SESSION (ENCRYPTED_ID, USER_ID, SSOIID) VALUES (?, ?, ?)", id, userId, ssoiid);
        return id;
    }

    /** Runs the SQL statement with the values. */
    public static void sql(String sql, Object... values) throws SQLException {
        // Each call takes its own connection and closes it on return. The values bind in order to
        // the ? marks starting at index 1, so there must be no more values than marks.
        try (Connection con = JBossDBConnectionWorkaround.getConnection();
                PreparedStatement stmt = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.execute();
        }
    }

    /** @return the first column of the query's first row, or null when it gives none */
    public static Object query(String sql, Object... values) throws SQLException {
        try (Connection con = JBossDBConnectionWorkaround.getConnection();
                PreparedStatement stmt = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first row's first column is read; any further rows or columns are
                // ignored.
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /** Asserts that the call is refused with the tag. */
    public static void assertRefused(String tag, Runnable call) {
        // Runnable declares no checked exceptions and this catch compiles, so
        // WebCenterRemoteException is unchecked. Any other exception from the call propagates and
        // fails the test.
        try {
            call.run();
            fail("expected " + tag);
        } catch (WebCenterRemoteException e) {
            // ErrorTag equality decides, so the tag name must match exactly.
            assertEquals(new ErrorTag(tag), e.getTag());
        }
    }

    @Override
    public void close() {
        container.close();
    }
}
