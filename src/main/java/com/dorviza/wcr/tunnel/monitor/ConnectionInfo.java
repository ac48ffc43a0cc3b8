/*
 * An immutable snapshot of one connection for the monitor, taken from a Connection's counters.
 */
package com.dorviza.wcr.tunnel.monitor;

import java.io.Serializable;

/**
 * A connection's counters: the bytes ("bandwidth") and the data frames ("packets") carried each way.
 */
public class ConnectionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String id;
    /**
     * Up is toward the binding's local address and down is back to the tunnel client, matching
     * HttpTunnelBean.data.
     */
    public final long bandwidthUp;
    public final long bandwidthDown;
    public final long packetsUp;
    public final long packetsDown;

    public ConnectionInfo(String id, long bandwidthUp, long bandwidthDown, long packetsUp, long packetsDown) {
        this.id = id;
        this.bandwidthUp = bandwidthUp;
        this.bandwidthDown = bandwidthDown;
        this.packetsUp = packetsUp;
        this.packetsDown = packetsDown;
    }
}
