/*
 * Declares the calls a tunnel client makes, in this order: hello, then auth, then init for each
 * connection, then data repeatedly, and close at the end.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.ID;

import java.security.Key;

/**
 * The HTTP TCP tunnel: a tunnel client says hello as its user, answers the challenge, then opens
 * connections of the tunnel's bindings (ids "tunnel id/binding name/connection name") and moves
 * their data.
 */
public interface HttpTunnel {

    /**
     * The client offers a version range for each protocol plus the frame size it wants. It gets
     * back a tunnel id and a nonce to answer in auth.
     */
    HttpProtocol.Challenge hello(String username, long httpVersion, long minHttpVersion, long tunnelVersion,
            long minTunnelVersion, int maxContentLength, int maxSendWindow);

    /** @return the tunnel's session key, or null when the answer is wrong */
    Key auth(ID id, byte[] answer);

    /** @return whether the connection was opened to its binding's local address */
    boolean init(ID id);

    /** Closes a connection, or a tunnel with its connections. */
    void close(ID id);

    /** @return the bytes that came down, or null for an unknown connection */
    HttpProtocol.Data data(ID connectionId, HttpProtocol.Data upStream);
}
