/*
 * Declares the tunnel's calls: a client opens a channel and gets its key, then passes that key to
 * readWrite to exchange bytes and to close to end the channel.
 */
package com.dorviza.webcenter.jms;

/**
 * The approval clients' tunnel to the message broker.
 */
public interface HornetQTunnel {

    /** @return the key of a new channel to the broker, or null when the client is refused */
    String createConnection(String clientID);

    /** @return what the broker sent back, or null when the channel is gone */
    byte[] readWrite(String serverConnectionID, byte[] upStream);

    /** @return the client's id when the client is known, else null */
    String check(String clientID);

    void close(String serverConnectionID);
}
