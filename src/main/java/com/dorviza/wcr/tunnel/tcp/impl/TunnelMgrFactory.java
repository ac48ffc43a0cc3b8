/*
 * Holds no state and cannot be instantiated; only its class is referenced.
 */
package com.dorviza.wcr.tunnel.tcp.impl;

/**
 * The factory of the tunnel managers. The text scraper names its thread group after this class;
 * nothing else of it is called yet.
 */
public final class TunnelMgrFactory {

    private TunnelMgrFactory() {
    }
}
