/*
 * Builds a server home of the test's own under target, whose alternate configuration is copied
 * from stubs/jboss with a free port put in, points system properties at it, and captures the
 * messages logged to "alternate.out" so the tests can count start and shutdown lines. The first
 * test runs one manager before a TestServer starts and checks that the server's start shuts it
 * down over JMX and spawns its own, and that both are gone afterwards. The second toggles the
 * MANUAL_VIEWER property and a ViewServer.jar in the default deployments folder and checks whether
 * the alternate server is disabled and whether the launcher starts any managers.
 */
package com.dorviza.webcenter.external;

import com.dorviza.webcenter.TestServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The alternate view server's stand-in runs from a home of the test's own, whose settings give it a
 * free port.
 */
public class ExternalAppTest {

    private static final Logger out = Logger.getLogger("alternate.out");
    /**
     * A copy-on-write list lets the log handler append while count streams over it.
     */
    private static final List<String> lines = new CopyOnWriteArrayList<>();
    private static Path home;
    private static int port;

    @BeforeClass
    public static void home() throws IOException {
        Path dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "alternate").toAbsolutePath();
        home = dir.resolve("jboss");
        // Binding to port 0 picks a free port; the socket is closed right away, so the port is
        // free at this moment but not held.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path config = Paths.get("server/alternate/configuration/standalone.xml");
        Files.createDirectories(home.resolve(config).getParent());
        // Every "1091" in the copied standalone.xml becomes the chosen port.
        Files.write(home.resolve(config), new String(Files.readAllBytes(Paths.get("stubs/jboss").resolve(config)),
                StandardCharsets.UTF_8).replace("1091", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(dir.resolve("jboss\\jboss-modules.jar"), Paths.get("target/classes").toAbsolutePath());
        // Both properties must be set before any manager or server starts, since they point it at
        // this home and port.
        System.setProperty("jboss.home.dir", home.toString());
        System.setProperty("esko.wcr.ext.viewer.port", String.valueOf(port));
        out.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /**
     * Counts captured messages that begin with the prefix; messages accumulate over both tests.
     */
    private static long count(String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void theStartStopsOneLeftRunningSpawnsItsOwnAndTheStopShutsItDownOverJmx() throws Exception {
        // A manager started before the server, which the server's start must find running.
        ProcessManager leftRunning = ExternalApp.ALTERNATE_JBOSS.newManager();
        leftRunning.start();
        try {
            System.setProperty(ExternalApp.MANUAL_VIEWER, "true");
            try (TestServer server = TestServer.start()) {
                // Waits up to 300 × 100 ms, about 30 seconds, for two start messages.
                for (int i = 0; i < 300 && count("Alternate view server started") < 2; i++) {
                    Thread.sleep(100);
                }
                // Two starts, the one left running and the one the server spawns, and one JMX
                // shutdown, which stopped the one left running.
                assertEquals(2, count("Alternate view server started"));
                assertEquals(1, count("Shutdown asked over JMX"));
            }
        } finally {
            leftRunning.stop();
        }
        // Stopping the manager after the server closed shuts down the server's own one, the second
        // JMX shutdown, after which nothing accepts connections on the port.
        assertEquals(2, count("Shutdown asked over JMX"));
        assertThrows(IOException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close());
    }

    @Test
    public void aDeployedViewServerOrTheSettingDisablesTheSpawn() throws Exception {
        // With the property cleared and no ViewServer.jar in the home,
        // isExternallyDeployedViewServer returns true and the spawn stays enabled.
        System.clearProperty(ExternalApp.MANUAL_VIEWER);
        assertTrue(ExternalAppUtils.isExternallyDeployedViewServer());
        assertFalse(ExternalApp.ALTERNATE_JBOSS.disabled());

        System.setProperty(ExternalApp.MANUAL_VIEWER, "false");
        // "false" disables the spawn, and the launcher then starts no managers.
        assertTrue(ExternalApp.ALTERNATE_JBOSS.disabled());
        assertTrue(ExternalAppLauncher.start().managers.isEmpty());

        System.setProperty(ExternalApp.MANUAL_VIEWER, "true");
        // With "true" set, a ViewServer.jar in the home's default deployments makes
        // isExternallyDeployedViewServer return false and still disables the spawn.
        Path jar = Files.createDirectories(home.resolve("server/default/deployments")).resolve("ViewServer.jar");
        Files.createFile(jar);
        try {
            assertFalse(ExternalAppUtils.isExternallyDeployedViewServer());
            assertTrue(ExternalApp.ALTERNATE_JBOSS.disabled());
            assertTrue(ExternalAppLauncher.start().managers.isEmpty());
        } finally {
            // Deleted in finally so the jar does not reach the other test.
            Files.delete(jar);
        }
    }
}
