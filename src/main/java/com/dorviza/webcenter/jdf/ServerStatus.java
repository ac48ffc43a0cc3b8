/*
 * Immutable, serializable flag set once in the constructor; pingJDFServer builds it true when the
 * server answered its query and false otherwise.
 */
package com.dorviza.webcenter.jdf;

import java.io.Serializable;

/**
 * Whether a JDF workflow server answered.
 */
public class ServerStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean connected;

    public ServerStatus(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
