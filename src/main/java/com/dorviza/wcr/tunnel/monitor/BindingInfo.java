/*
 * A serializable snapshot of one tunnel binding for the monitor: its names, addresses, status text
 * and direction, plus its connections' counters.
 */
package com.dorviza.wcr.tunnel.monitor;

import java.io.Serializable;
import java.util.List;

public class BindingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String id;
    public final String name;
    public final String status;
    public final String remoteAddress;
    public final String localAddress;
    public final boolean upstream;
    /**
     * Kept as passed, not copied. The list must itself be serializable for the snapshot to be
     * serialized.
     */
    public final List<ConnectionInfo> connections;

    public BindingInfo(String id, String name, String status, String remoteAddress, String localAddress,
            boolean upstream, List<ConnectionInfo> connections) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.remoteAddress = remoteAddress;
        this.localAddress = localAddress;
        this.upstream = upstream;
        this.connections = connections;
    }
}
