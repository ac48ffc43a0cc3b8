/*
 * Read-only counters of one tunnelled TCP connection, read by the monitor.
 */
package com.dorviza.wcr.tunnel.tcp.api;

import com.dorviza.util.actors.ID;

/**
 * A TCP connection carried by a binding, with the bytes and data frames carried each way.
 */
public interface Connection {

    ID id();

    long getBandWidthUp();

    long getPacketsUp();

    long getBandWidthDown();

    long getPacketsDown();
}
