/*
 * A read-only view of a binding that the monitor reads for its snapshots.
 */
package com.dorviza.wcr.tunnel.tcp.api;

import com.dorviza.util.actors.ID;

/**
 * A binding of a tunnel: connections made at the client's address are carried to the local
 * address on this machine.
 */
public interface Binding {

    /**
     * HttpBinding reports IDLE exactly when it has no open connection.
     */
    enum BindingStatus {
        IDLE, CONNECTED
    }

    ID id();

    String name();

    String remoteAddressString();

    String localAddressString();

    /** @return whether the connections come up from the tunnel client */
    boolean isUpstream();

    BindingStatus status();

    Iterable<Connection> connections();
}
