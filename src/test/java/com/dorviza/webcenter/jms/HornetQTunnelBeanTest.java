/*
 * Drives the HornetQTunnel bean with OpenWire bytes. Boot inserts a JMS user row, and CLIENT is
 * built from that same user and hash, so the tunnel accepts it; openAndHello opens a connection
 * and pumps readWrite until the broker answers a ConnectionInfo request. The tests check that a
 * closed or idle connection returns null, and which ids check and createConnection accept.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.activemq.tunnel.WCRTunnelManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.apache.activemq.command.ConnectionId;
import org.apache.activemq.command.ConnectionInfo;
import org.apache.activemq.command.ExceptionResponse;
import org.apache.activemq.command.Response;
import org.apache.activemq.command.WireFormatInfo;
import org.apache.activemq.openwire.OpenWireFormat;
import org.apache.activemq.openwire.OpenWireFormatFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HornetQTunnelBeanTest {

    /**
     * Built from the user name and the same hash stored in WC_JMS_USER in boot.
     */
    private static final String CLIENT = WCRTunnelManager.usernamePass2ID("approver", "5f4dcc3b5aa7");

    private static TestServer server;
    private static HornetQTunnel tunnel;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        TestServer.sql("INSERT INTO WEBCENTER.WC_JMS_USER (USER_ID, PASSWORD_HASH) VALUES ('approver', '5f4dcc3b5aa7')");
        tunnel = server.bean("HornetQTunnel", HornetQTunnel.class);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Opens a connection and says hello to the broker through it: the wire format (without the
     * broker's inactivity checks) and a connection request, which the broker answers.
     */
    private static String openAndHello() throws Exception {
        // The key names the connection in every later readWrite and close call.
        String key = tunnel.createConnection(CLIENT);
        OpenWireFormatFactory factory = new OpenWireFormatFactory();
        // The same options are set on the factory and on the created format, so the WireFormatInfo
        // sent first matches how this side marshals, with inactivity checks off.
        factory.setTightEncodingEnabled(false);
        factory.setCacheEnabled(false);
        factory.setMaxInactivityDuration(0);
        OpenWireFormat wireFormat = (OpenWireFormat) factory.createWireFormat();
        wireFormat.setTightEncodingEnabled(false);
        wireFormat.setCacheEnabled(false);
        WireFormatInfo format = wireFormat.getPreferedWireFormatInfo();
        ConnectionInfo request = new ConnectionInfo(new ConnectionId("approval-client"));
        request.setClientId("approval-client");
        // Command id 1 with a response required; the broker's answer must carry correlation id 1.
        request.setCommandId(1);
        request.setResponseRequired(true);
        ByteArrayOutputStream up = new ByteArrayOutputStream();
        wireFormat.marshal(format, new DataOutputStream(up));
        wireFormat.marshal(request, new DataOutputStream(up));
        ByteArrayOutputStream down = new ByteArrayOutputStream();
        // Up to 20 rounds: the first sends both commands, later ones send an empty array just to
        // collect output; everything received piles up in down and is parsed again from the start
        // each round.
        for (int i = 0; i < 20; i++) {
            down.write(tunnel.readWrite(key, i == 0 ? up.toByteArray() : new byte[0]));
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(down.toByteArray()));
            // Each frame starts with a 4-byte size; mark and reset peek at it, and an incomplete
            // frame ends this round so more bytes can arrive.
            while (in.available() >= 4) {
                in.mark(4);
                int size = in.readInt();
                in.reset();
                if (in.available() < 4 + size) {
                    break;
                }
                Object answer = wireFormat.unmarshal(in);
                // Frames other than a Response, such as the broker's own WireFormatInfo, are
                // skipped.
                if (answer instanceof Response) {
                    assertEquals(1, ((Response) answer).getCorrelationId());
                    assertFalse(answer instanceof ExceptionResponse);
                    return key;
                }
            }
        }
        // Twenty rounds passed without the broker's response.
        throw new AssertionError("no answer from the broker");
    }

    @Test
    public void carriesAClientsRequestToTheBrokerAndItsAnswerBackUntilClosed() throws Exception {
        String key = openAndHello();
        // The connection key starts with the client's user name and a colon.
        assertTrue(key.startsWith("approver:"));
        tunnel.close(key);
        // After close, readWrite on the key returns null.
        assertNull(tunnel.readWrite(key, new byte[0]));
    }

    @Test
    public void checkGivesAnIdThatOpensAConnectionAndRefusesUnknownClients() {
        // The id from check opens a connection just as CLIENT does.
        String id = tunnel.check(CLIENT);
        assertNotNull(tunnel.createConnection(id));
        // An unknown user or a wrong hash gets null from createConnection, and a wrong hash gets
        // null from check too.
        assertNull(tunnel.createConnection(WCRTunnelManager.usernamePass2ID("nobody", "5f4dcc3b5aa7")));
        assertNull(tunnel.createConnection(WCRTunnelManager.usernamePass2ID("approver", "wrong")));
        assertNull(tunnel.check(WCRTunnelManager.usernamePass2ID("approver", "wrong")));
    }

    @Test
    public void dropsAConnectionIdleForAMinute() throws Exception {
        String key = openAndHello();
        // 61 seconds leaves the connection idle past one minute, after which readWrite returns
        // null.
        Thread.sleep(61_000);
        assertNull(tunnel.readWrite(key, new byte[0]));
    }
}
