package org.jboss.modules;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

/**
 * Stand-in for the alternate view server, an application server that the program spawns (see
 * ExternalApp.ALTERNATE_JBOSS) as "org.jboss.modules.Main -mp modules org.jboss.as.standalone"; it
 * cannot be had here. It reads the port of its management interface from
 * ${jboss.server.base.dir}/configuration/standalone.xml (the socket binding "management-http"),
 * serves the MBean "jboss.as:management-root=server" over JMX on that port, on the loopback
 * address, and runs until that MBean's shutdown(restart, timeout) is called. The program reaches
 * that port as service:jmx:remote+http://localhost:port through RemoteHttpConnectorProvider
 * (stubs/). What it does is printed and written to ${org.jboss.boot.log.file}. Its paths are
 * Windows paths: a backslash in them separates folders.
 */
public final class Main {

    /** The management root's operations. */
    public interface ManagementRoot {
        void shutdown(boolean restart, int timeout);
    }

    private static File bootLog;

    private Main() {
    }

    /**
     * The arguments are only echoed into the log here, whereas the real org.jboss.modules.Main
     * reads -mp as its module path and then loads and runs the named module.
     */
    public static void main(String[] args) throws Exception {
        // the server's own log manager is not here: the JDK's logs
        System.clearProperty("java.util.logging.manager");
        File base = windowsPath(System.getProperty("jboss.server.base.dir"));
        bootLog = windowsPath(System.getProperty("org.jboss.boot.log.file"));
        bootLog.getParentFile().mkdirs();
        String config = new String(Files.readAllBytes(new File(base, "configuration/standalone.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher binding = Pattern.compile("name=\"management-http\"[^>]*port=\"(\\d+)\"").matcher(config);
        if (!binding.find()) {
            log("No management-http port in " + base);
            System.exit(1);
        }
        int port = Integer.parseInt(binding.group(1));

        CountDownLatch shutdown = new CountDownLatch(1);
        // Restart and timeout are ignored: this stub only releases the latch and exits, whereas
        // the real server starts again when restart is true.
        ManagementRoot root = (restart, timeout) -> {
            log("Shutdown asked over JMX");
            shutdown.countDown();
        };
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        server.registerMBean(new StandardMBean(root, ManagementRoot.class),
                new ObjectName("jboss.as:management-root=server"));
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        LocateRegistry.createRegistry(port, null, loopback);
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi://127.0.0.1:" + port + "/jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
                Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback),
                server);
        connector.start();
        log("Alternate view server started, JMX on port " + port + " (" + String.join(" ", args) + ")");
        shutdown.await();
        connector.stop();
        log("Alternate view server stopped");
        System.exit(0);
    }

    private static File windowsPath(String path) {
        return new File(path.replace('\\', File.separatorChar));
    }

    private static void log(String line) {
        System.out.println(line);
        try (Writer writer = new FileWriter(bootLog, StandardCharsets.UTF_8, true)) {
            writer.write(LocalDateTime.now() + " " + line + System.lineSeparator());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
