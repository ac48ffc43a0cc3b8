/*
 * Runs one in-JVM ActiveMQ broker for the whole program and gives each approval client a socket to
 * it, through which callers pass bytes both ways. startBroker must run before any client's
 * connect, because connect uses the port the broker bound. Each client then calls connect once,
 * readWrite for each exchange, and close at the end. The broker and its port are static, so all
 * clients share them.
 */
package com.dorviza.webcenter.activemq.tunnel;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;

/**
 * A byte channel from one approval client into the message broker that runs in this JVM. The
 * broker (ActiveMQ, without persistence) is started with the program and listens on 127.0.0.1
 * only, on the port of the setting {@value #PORT_PROPERTY} (default 0: a free port).
 */
public class ServerInVMChannelClient {

    public static final String PORT_PROPERTY = "webcenter.broker.port";
    /** How long a read waits for the broker's first bytes. */
    private static final int READ_WAIT_MS = 500;
    private static final Logger log = LogMgr.getLogger(ServerInVMChannelClient.class);

    /**
     * Set by startBroker and cleared by stopBroker, under the class lock that both methods take.
     */
    private static BrokerService broker;
    /**
     * The port actually bound, read back from the connector, so a setting of 0 leaves here the
     * free port the system chose; stopBroker leaves it unchanged.
     */
    private static int port;

    private final String bindAddress;
    private final String key;
    private Socket socket;

    public ServerInVMChannelClient(String bindAddress, String key) {
        this.bindAddress = bindAddress;
        this.key = key;
    }

    public static synchronized void startBroker() throws Exception {
        BrokerService service = new BrokerService();
        service.setBrokerName("webcenter");
        service.setPersistent(false);
        service.setUseJmx(false);
        // Without the broker's own shutdown hook, the broker stops only when stopBroker is called.
        service.setUseShutdownHook(false);
        service.setDataDirectoryFile(new File(AppConfig.getInstance().getTempDir(), "broker"));
        // Integer.getInteger reads a JVM system property, and a missing or non-numeric value gives
        // 0.
        TransportConnector connector = service.addConnector("tcp://127.0.0.1:" + Integer.getInteger(PORT_PROPERTY, 0));
        service.start();
        broker = service;
        // Read after start, because only then has a configured port of 0 been replaced by the real
        // one.
        port = connector.getConnectUri().getPort();
        log.info("The message broker listens on 127.0.0.1:" + port);
    }

    public static synchronized void stopBroker() throws Exception {
        if (broker != null) {
            broker.stop();
            broker = null;
        }
    }

    public void connect() throws IOException {
        // Opens a TCP connection to bindAddress as the host, on the broker's shared port.
        socket = new Socket(bindAddress, port);
        // A read then waits at most READ_WAIT_MS and throws SocketTimeoutException, which
        // readWrite treats as "nothing to read".
        socket.setSoTimeout(READ_WAIT_MS);
    }

    /**
     * Sends the client's bytes to the broker and returns what the broker has sent back: nothing
     * when it sent nothing within the wait.
     */
    public byte[] readWrite(byte[] up) throws IOException {
        if (up != null && up.length > 0) {
            socket.getOutputStream().write(up);
            socket.getOutputStream().flush();
        }
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream down = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            // The first read blocks until the broker sends something or the wait runs out; -1
            // means the broker closed its end.
            int n = in.read(buffer);
            if (n < 0) {
                throw new EOFException("The broker closed the channel " + key);
            }
            down.write(buffer, 0, n);
            // After the first chunk, reads continue only while bytes are already available, so the
            // call does not wait again; for example, 10000 waiting bytes come back as 8192 then
            // 1808, joined in one result.
            while (in.available() > 0 && (n = in.read(buffer)) > 0) {
                down.write(buffer, 0, n);
            }
        } catch (SocketTimeoutException idle) {
            // nothing more from the broker yet
        }
        return down.toByteArray();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // A failed close is only logged and not passed to the caller.
            log.log(Level.WARNING, "Failed to close the channel " + key, e);
        }
    }
}
