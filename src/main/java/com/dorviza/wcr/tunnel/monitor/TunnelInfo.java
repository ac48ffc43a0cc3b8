/*
 * A serializable snapshot of one tunnel for the monitor: its id, name, status text, last error and
 * bindings.
 */
package com.dorviza.wcr.tunnel.monitor;

import java.io.Serializable;
import java.util.List;

public class TunnelInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String id;
    public final String name;
    public final String status;
    public final String errorMessage;
    /**
     * Kept as passed, not copied.
     */
    public final List<BindingInfo> bindings;

    public TunnelInfo(String id, String name, String status, String errorMessage, List<BindingInfo> bindings) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.errorMessage = errorMessage;
        this.bindings = bindings;
    }
}
