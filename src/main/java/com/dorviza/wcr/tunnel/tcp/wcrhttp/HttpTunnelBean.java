/*
 * Runs the server side of the HTTP tunnel. Hello creates a tunnel with a random nonce and its
 * bindings, auth checks the client's HMAC answer, init opens a socket for a connection id, data
 * moves one frame each way, and close ends a connection or a whole tunnel. All tunnels live in one
 * concurrent map keyed by tunnel id, and bindings and connections are found by walking a
 * connection id's parents. Hello takes the write lock, while all other methods run concurrently
 * under the read lock.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.ID;
import com.dorviza.wcr.tunnel.tcp.api.Binding;
import com.dorviza.wcr.tunnel.tcp.api.Connection;
import com.dorviza.wcr.tunnel.tcp.api.Tunnel;
import com.dorviza.webcenter.jms.JMSUserManagerBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.SecretKeySpec;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The HTTP TCP tunnels. A tunnel is named by its client's user (a broker client user, whose
 * password hash keys the challenge's answer); its bindings are the rows of
 * WEBCENTER.WC_TUNNEL_BINDING with that tunnel name. A connection of a binding is a TCP
 * connection from this machine to the binding's local address ("host:port").
 */
@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class HttpTunnelBean {

    private static final Logger log = LogMgr.getLogger(HttpTunnelBean.class);
    /**
     * The largest data frame: 65536 bytes. Hello cuts any larger request down to this.
     */
    private static final int MAX_CONTENT_LENGTH = 1 << 16;
    /** How long a data frame waits for the first bytes to come down. */
    private static final int READ_WAIT_MS = 200;

    /**
     * Supplies the password hash of the tunnel's user, which keys the HMAC that auth checks.
     */
    @EJB
    private JMSUserManagerBean jmsUserMgrEJB;

    /**
     * Holds each tunnel from hello until close or a failed auth. It is concurrent because methods
     * under the read lock use it at the same time.
     */
    private final Map<ID, HttpTunnelImpl> tunnels = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * Returns a copy, so callers can iterate while tunnels come and go.
     */
    public Iterable<Tunnel> getTunnels() {
        return new ArrayList<>(tunnels.values());
    }

    /** @return the challenge of a new tunnel; refused when no protocol version suits both sides */
    @Lock(LockType.WRITE)
    public HttpProtocol.Challenge hello(String username, long httpVersion, long minHttpVersion, long tunnelVersion,
            long minTunnelVersion, int maxContentLength, int maxSendWindow) {
        // The client accepts any version from its minimum up to its own, and this server speaks
        // only version 1, so 1 must lie in both ranges. For example, httpVersion 2 with
        // minHttpVersion 1 is accepted, but minHttpVersion 2 is refused.
        if (minHttpVersion > HttpProtocol.HTTP_VERSION || httpVersion < HttpProtocol.HTTP_VERSION
                || minTunnelVersion > HttpProtocol.TUNNEL_VERSION || tunnelVersion < HttpProtocol.TUNNEL_VERSION) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Unsupported tunnel protocol version");
        }
        // The tunnel id has no parent, which is how tunnel() and close tell it apart from a
        // connection id. A client asking for 100000 bytes per frame gets 65536, while one asking
        // for 4096 keeps 4096.
        HttpTunnelImpl tunnel = new HttpTunnelImpl(new ID(null, UUID.randomUUID().toString()), username,
                Math.min(maxContentLength, MAX_CONTENT_LENGTH));
        random.nextBytes(tunnel.nonce);
        // Bindings are loaded only here, before the tunnel enters the map. A user with no rows
        // gets a tunnel on which init always fails.
        new EjbSetup().withContextNoReturn(ctx -> {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "SELECT NAME, LOCAL_ADDRESS, REMOTE_ADDRESS FROM WEBCENTER.WC_TUNNEL_BINDING WHERE TUNNEL_NAME = ?")) {
                stmt.setString(1, username);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        tunnel.bindings.add(new HttpBinding(tunnel.id, rs.getString(1), rs.getString(2), rs.getString(3)));
                    }
                }
            }
        });
        tunnels.put(tunnel.id, tunnel);
        // The challenge gets a copy of the nonce, so its holder cannot change the bytes that auth
        // checks against.
        return new HttpProtocol.Challenge(tunnel.id, tunnel.nonce.clone(), tunnel.maxContentLength);
    }

    /** @return the session key of the tunnel; null, and the tunnel dropped, when the answer is wrong */
    public Key auth(ID id, byte[] answer) {
        // Auth succeeds at most once per tunnel: an unknown id, or a tunnel already connected,
        // gets null.
        HttpTunnelImpl tunnel = tunnels.get(id);
        if (tunnel == null || tunnel.status != Tunnel.TunnelStatus.AUTHENTICATING) {
            return null;
        }
        String passwordHash = jmsUserMgrEJB.loadPasswordHash(tunnel.name);
        // A user with no password hash is refused like a wrong answer. MessageDigest.isEqual
        // compares the whole arrays instead of stopping at the first differing byte.
        if (passwordHash == null || !MessageDigest.isEqual(HttpProtocol.answer(passwordHash, tunnel.nonce), answer)) {
            log.warning("Wrong challenge answer for the tunnel of " + tunnel.name);
            // Dropping the tunnel means a retry needs a new hello and nonce. There are no
            // connections to close, because init needs the CONNECTED state.
            tunnels.remove(id);
            return null;
        }
        // Each successful auth returns a fresh random 128-bit AES key.
        byte[] key = new byte[16];
        random.nextBytes(key);
        tunnel.status = Tunnel.TunnelStatus.CONNECTED;
        return new SecretKeySpec(key, "AES");
    }

    public boolean init(ID id) {
        HttpTunnelImpl tunnel = tunnel(id);
        HttpBinding binding = binding(id);
        // The binding is checked first because tunnel is null whenever binding is. An id that is
        // already open gets false.
        if (binding == null || tunnel.status != Tunnel.TunnelStatus.CONNECTED || binding.connections.containsKey(id)) {
            return false;
        }
        String address = binding.localAddress;
        Socket socket = new Socket();
        try {
            // The port follows the last colon, so "db.local:5432" connects to db.local on port
            // 5432. A missing colon, a bad port or a null address throws a RuntimeException that
            // is caught below.
            int colon = address.lastIndexOf(':');
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
            // Makes reads in data wait at most 200 ms instead of blocking the call.
            socket.setSoTimeout(READ_WAIT_MS);
        } catch (IOException | RuntimeException e) {
            // The failure is kept on the tunnel for the monitor, prefixed with the binding's name.
            tunnel.errorMessage = binding.name + ": " + e;
            return false;
        }
        binding.connections.put(id, new HttpConnection(id, socket));
        return true;
    }

    /**
     * The id is first treated as a tunnel id, and removing the tunnel closes every connection of
     * all its bindings. Otherwise it is taken as a connection id; a binding id or an unknown id
     * does nothing.
     */
    public void close(ID id) {
        HttpTunnelImpl tunnel = tunnels.remove(id);
        if (tunnel != null) {
            for (HttpBinding binding : tunnel.bindings) {
                binding.connections.values().forEach(HttpConnection::close);
                binding.connections.clear();
            }
            return;
        }
        HttpBinding binding = binding(id);
        HttpConnection connection = binding == null ? null : binding.connections.remove(id);
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Sends the bytes that came up and returns those that came down within the wait, at most the
     * tunnel's content length; the connection is closed when either end fails or closes.
     */
    public HttpProtocol.Data data(ID connectionId, HttpProtocol.Data upStream) {
        HttpBinding binding = binding(connectionId);
        HttpConnection connection = binding == null ? null : binding.connections.get(connectionId);
        // An unknown or already closed connection gets null rather than a closed frame.
        if (connection == null) {
            return null;
        }
        try {
            // Bytes going up are written before the closed flag is handled, so one last frame can
            // carry both data and the close. Empty frames are not counted.
            if (upStream != null && upStream.bytes.length > 0) {
                connection.socket.getOutputStream().write(upStream.bytes);
                connection.bytesUp.addAndGet(upStream.bytes.length);
                connection.packetsUp.incrementAndGet();
            }
            if (upStream != null && upStream.closed) {
                close(connectionId);
                return new HttpProtocol.Data(new byte[0], true);
            }
            InputStream in = connection.socket.getInputStream();
            // A single read of at most the tunnel's frame size, so no frame exceeds what the
            // client asked for.
            byte[] buffer = new byte[tunnel(connectionId).maxContentLength];
            int n;
            try {
                n = in.read(buffer);
            } catch (SocketTimeoutException idle) {
                // An idle connection times out after 200 ms and answers with an empty frame that
                // is still open.
                n = 0;
            }
            // -1 means the local side closed the connection, so it is closed here too and the
            // client gets a closed frame.
            if (n < 0) {
                close(connectionId);
                return new HttpProtocol.Data(new byte[0], true);
            }
            if (n > 0) {
                connection.bytesDown.addAndGet(n);
                connection.packetsDown.incrementAndGet();
            }
            // Copies only the n bytes read. For example, 1200 bytes read into a 65536-byte buffer
            // give a 1200-byte frame.
            return new HttpProtocol.Data(Arrays.copyOf(buffer, n), false);
        } catch (IOException e) {
            // Any write or read failure is recorded on the tunnel and ends the connection with a
            // closed frame.
            tunnel(connectionId).errorMessage = connectionId + ": " + e;
            close(connectionId);
            return new HttpProtocol.Data(new byte[0], true);
        }
    }

    /** @return the local address of the binding that the name "tunnel name/binding name" names, else the name */
    public String resolve(String in) {
        // Scans every binding of every tunnel: "t1/db" gives the local address of binding db in
        // the tunnel named t1, and a name that matches nothing comes back unchanged. When several
        // tunnels share a name, the map's iteration order decides which one answers.
        for (HttpTunnelImpl tunnel : tunnels.values()) {
            for (HttpBinding binding : tunnel.bindings) {
                if (in.equals(tunnel.name + "/" + binding.name)) {
                    return binding.localAddress;
                }
            }
        }
        return in;
    }

    /** @return the tunnel of the connection id "tunnel id/binding name/connection name", or null */
    private HttpTunnelImpl tunnel(ID connectionId) {
        // A connection id's grandparent is its tunnel id. Tunnel ids and binding ids have no
        // grandparent, so they give null.
        return connectionId.parent() == null || connectionId.parent().parent() == null ? null
                : tunnels.get(connectionId.parent().parent());
    }

    private HttpBinding binding(ID connectionId) {
        HttpTunnelImpl tunnel = tunnel(connectionId);
        if (tunnel != null) {
            for (HttpBinding binding : tunnel.bindings) {
                // Compares the connection id's parent with each binding id using equals.
                if (binding.id.equals(connectionId.parent())) {
                    return binding;
                }
            }
        }
        return null;
    }

    /**
     * The state of one tunnel. Status and errorMessage are volatile because calls under the read
     * lock write them while others read.
     */
    private static final class HttpTunnelImpl implements Tunnel {
        final ID id;
        final String name;
        final int maxContentLength;
        final byte[] nonce = new byte[32];
        final List<HttpBinding> bindings = new ArrayList<>();
        /**
         * Starts as AUTHENTICATING and is set to CONNECTED only in auth.
         */
        volatile TunnelStatus status = TunnelStatus.AUTHENTICATING;
        volatile String errorMessage;

        HttpTunnelImpl(ID id, String name, int maxContentLength) {
            this.id = id;
            this.name = name;
            this.maxContentLength = maxContentLength;
        }

        @Override public ID id() { return id; }
        @Override public String name() { return name; }
        @Override public TunnelStatus status() { return status; }
        @Override public String errorMessage() { return errorMessage; }
        /**
         * Returns a copy, so callers cannot change the tunnel's own list.
         */
        @Override public Iterable<Binding> bindings() { return new ArrayList<>(bindings); }
    }

    private static final class HttpBinding implements Binding {
        final ID id;
        final String name;
        final String localAddress;
        final String remoteAddress;
        /**
         * Open connections keyed by connection id. It is concurrent because init, data and close
         * change it from parallel calls.
         */
        final Map<ID, HttpConnection> connections = new ConcurrentHashMap<>();

        HttpBinding(ID tunnelId, String name, String localAddress, String remoteAddress) {
            // A binding's id is the tunnel id plus the binding name, and each connection id
            // extends it by one more name.
            this.id = new ID(tunnelId, name);
            this.name = name;
            this.localAddress = localAddress;
            this.remoteAddress = remoteAddress;
        }

        @Override public ID id() { return id; }
        @Override public String name() { return name; }
        @Override public String remoteAddressString() { return remoteAddress; }
        @Override public String localAddressString() { return localAddress; }
        @Override public boolean isUpstream() { return true; }
        @Override public BindingStatus status() { return connections.isEmpty() ? BindingStatus.IDLE : BindingStatus.CONNECTED; }
        @Override public Iterable<Connection> connections() { return new ArrayList<>(connections.values()); }
    }

    /**
     * One open socket with its counters. The counters are AtomicLong because data calls and
     * monitor reads may overlap.
     */
    private static final class HttpConnection implements Connection {
        final ID id;
        final Socket socket;
        final AtomicLong bytesUp = new AtomicLong();
        final AtomicLong bytesDown = new AtomicLong();
        final AtomicLong packetsUp = new AtomicLong();
        final AtomicLong packetsDown = new AtomicLong();

        HttpConnection(ID id, Socket socket) {
            this.id = id;
            this.socket = socket;
        }

        /**
         * A failed close is only logged, so closing a tunnel still goes on to its other
         * connections.
         */
        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                log.log(Level.WARNING, "Failed to close the connection " + id, e);
            }
        }

        @Override public ID id() { return id; }
        @Override public long getBandWidthUp() { return bytesUp.get(); }
        @Override public long getPacketsUp() { return packetsUp.get(); }
        @Override public long getBandWidthDown() { return bytesDown.get(); }
        @Override public long getPacketsDown() { return packetsDown.get(); }
    }
}
