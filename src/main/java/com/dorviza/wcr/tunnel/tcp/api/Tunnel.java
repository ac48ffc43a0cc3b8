/*
 * A read-only view of one tunnel for monitoring.
 */
package com.dorviza.wcr.tunnel.tcp.api;

import com.dorviza.util.actors.ID;

/**
 * A tunnel client's tunnel: its bindings carry TCP connections through it.
 */
public interface Tunnel {

    /**
     * AUTHENTICATING lasts until the challenge is answered. Only CONNECTED tunnels accept new
     * connections.
     */
    enum TunnelStatus {
        AUTHENTICATING, CONNECTED
    }

    ID id();

    String name();

    TunnelStatus status();

    /** @return the last failure, or null */
    String errorMessage();

    Iterable<Binding> bindings();
}
