/*
 * Drives the HTTP tunnel bean end to end against a local echo server. boot starts the server and
 * an echo socket, and registers a tunnel user site7 with a binding "echo" that points at the
 * socket. A tunnel goes through hello, then auth with an answer to the challenge, then init of a
 * connection id, then data calls. Connection ids nest as tunnel id, binding name and number. The
 * monitor then shows the tunnel, its binding and the byte and packet counters. The other tests
 * check refusals and that the gateway resolves a binding name to its local address.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.ID;
import com.dorviza.wcr.tunnel.monitor.BindingInfo;
import com.dorviza.wcr.tunnel.monitor.ConnectionInfo;
import com.dorviza.wcr.tunnel.monitor.TunnelInfo;
import com.dorviza.wcr.tunnel.monitor.TunnelMonitorService;
import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.smartnames.SmartName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HttpTunnelBeanGatewayTest {

    private static TestServer server;
    private static ServerSocket echo;
    private static String echoAddress;
    private static HttpTunnel tunnel;
    private static TunnelMonitorService monitor;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        // Port 0 picks a free port on loopback with a backlog of 5; echoAddress records it for the
        // binding row and the assertions.
        echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        echoAddress = "127.0.0.1:" + echo.getLocalPort();
        // Accepts connections until the socket is closed, and gives each one its own thread that
        // copies its input back to its output until the peer closes.
        Thread echoing = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = echo.accept();
                    new Thread(() -> {
                        try (Socket s = socket) {
                            s.getInputStream().transferTo(s.getOutputStream());
                        } catch (IOException e) {
                            // the tunnel closed it
                        }
                    }).start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // A daemon thread, so the blocking accept never holds the JVM open; stop closes the
        // socket, which makes accept throw and ends the loop.
        echoing.setDaemon(true);
        echoing.start();
        // The auth step answers the challenge with this same stored value, "c0ffee".
        TestServer.sql("INSERT INTO WEBCENTER.WC_JMS_USER (USER_ID, PASSWORD_HASH) VALUES ('site7', 'c0ffee')");
        // The binding's local address is the echo server, so data sent on a connection of binding
        // "echo" comes back.
        TestServer.sql("INSERT INTO WEBCENTER.WC_TUNNEL_BINDING (TUNNEL_NAME, NAME, LOCAL_ADDRESS, REMOTE_ADDRESS) VALUES ('site7', 'echo', ?, 'client:7000')", echoAddress);
        tunnel = server.bean("HttpTunnel", HttpTunnel.class);
        monitor = server.bean("TunnelMonitorService", TunnelMonitorService.class);
    }

    @AfterClass
    public static void stop() throws IOException {
        echo.close();
        server.close();
    }

    /**
     * Every test starts its tunnels with these arguments; the refusal test shows that a hello with
     * 2, 2 as its first two values is refused.
     */
    private static HttpProtocol.Challenge hello() {
        return tunnel.hello("site7", 1, 1, 1, 1, 4096, 4);
    }

    @Test
    public void carriesAConnectionsDataBothWaysAndTheMonitorShowsItsCounters() throws Exception {
        HttpProtocol.Challenge challenge = hello();
        assertNotNull(tunnel.auth(challenge.id, HttpProtocol.answer("c0ffee", challenge.nonce)));
        // The connection id is the tunnel id, then the binding name "echo", then the connection
        // number "1".
        ID connection = new ID(new ID(challenge.id, "echo"), "1");
        assertTrue(tunnel.init(connection));
        ByteArrayOutputStream down = new ByteArrayOutputStream();
        // The first call sends "ping"; later calls send nothing and only collect what came back.
        // The loop stops after 4 bytes or 10 tries, whichever comes first.
        for (int i = 0; i < 10 && down.size() < 4; i++) {
            down.write(tunnel.data(connection, new HttpProtocol.Data(i == 0 ? "ping".getBytes() : new byte[0], false)).bytes);
        }
        assertEquals("ping", down.toString());

        String admin = TestServer.session(TestServer.ADMIN);
        // Several tunnels may exist under site7, since every test calls hello, so the one opened
        // here is picked out by its challenge id.
        TunnelInfo info = monitor.getTunnelInfoByName(admin, "site7").stream()
                .filter(t -> t.id.equals(challenge.id.toString())).findFirst().get();
        assertEquals("CONNECTED", info.status);
        BindingInfo binding = info.bindings.get(0);
        assertEquals(Arrays.asList("echo", "CONNECTED", echoAddress, "client:7000"),
                Arrays.asList(binding.name, binding.status, binding.localAddress, binding.remoteAddress));
        ConnectionInfo counters = binding.connections.get(0);
        // Four bytes went up and four came back; only the single "ping" write is expected as an
        // upward packet.
        assertEquals(Arrays.asList(connection.toString(), 4L, 4L, 1L),
                Arrays.asList(counters.id, counters.bandwidthUp, counters.bandwidthDown, counters.packetsUp));
        List<SmartName> names = monitor.getBindingSmartNames(admin);
        // The binding is offered as a smart name of type "tunnel" whose path is the tunnel name
        // followed by the binding name.
        assertTrue(names.stream().anyMatch(n -> n.type.equals("tunnel") && Arrays.equals(n.path, new String[] { "site7", "echo" })));

        tunnel.close(connection);
        // After the connection is closed, data returns null; after the tunnel is closed, the
        // monitor no longer lists it.
        assertNull(tunnel.data(connection, new HttpProtocol.Data(new byte[0], false)));
        tunnel.close(challenge.id);
        assertTrue(monitor.getTunnelInfoByName(admin, "site7").stream().noneMatch(t -> t.id.equals(challenge.id.toString())));
    }

    @Test
    public void refusesAWrongAnswerAnUnsupportedVersionAndANonAdministrator() throws Exception {
        HttpProtocol.Challenge challenge = hello();
        // A wrong answer makes auth return null, and init on that tunnel then returns false.
        assertNull(tunnel.auth(challenge.id, HttpProtocol.answer("wrong", challenge.nonce)));
        assertFalse(tunnel.init(new ID(new ID(challenge.id, "echo"), "1")));
        // An unsupported version is thrown as INVALIDPARAMETER_TAG, not returned as null.
        TestServer.assertRefused("INVALIDPARAMETER_TAG", () -> tunnel.hello("site7", 2, 2, 1, 1, 4096, 4));
        String user = TestServer.session(TestServer.USER);
        // Both monitor calls are refused with PERMISSION_DENIED for a user who is not an
        // administrator.
        TestServer.assertRefused("PERMISSION_DENIED", () -> monitor.getTunnelInfoByName(user, "site7"));
        TestServer.assertRefused("PERMISSION_DENIED", () -> monitor.getBindingSmartNames(user));
    }

    @Test
    public void fetchGivesTheGatewayThatResolvesABindingsName() throws Exception {
        // Starts a site7 tunnel with hello before the gateway is asked to resolve its binding.
        hello();
        ContextPoviderBean beans = server.bean("ContextPoviderBean", ContextPoviderBean.class);
        // fetch is called inside execInContext, so it runs in a bean context. "site7/echo" is
        // tunnel name and binding name, and it resolves to the echo server's address.
        assertEquals(echoAddress, beans.execInContext(ctx -> HttpTunnelBeanGateway.fetch().resolve("site7/echo")));
    }
}
