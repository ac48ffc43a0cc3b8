/*
 * Defines the messages of the HTTP tunnel and how a client proves who it is. The server sends a
 * Challenge, the client returns answer() computed over the nonce, and after that Data frames carry
 * each connection's bytes in both directions. HttpTunnelBean.hello checks both version constants
 * against the client's offered range.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.ID;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The frames of the HTTP tunnel protocol.
 */
public final class HttpProtocol {

    /**
     * The only versions the server speaks. Hello refuses a client whose range leaves either one
     * out.
     */
    public static final long HTTP_VERSION = 1;
    public static final long TUNNEL_VERSION = 1;

    private HttpProtocol() {
    }

    /** The server's challenge to a new tunnel: the tunnel's id and a random nonce. */
    public static class Challenge implements Serializable {
        private static final long serialVersionUID = 1L;
        public final ID id;
        /**
         * 32 random bytes, fresh for each tunnel.
         */
        public final byte[] nonce;
        /** The most bytes that one data frame carries down. */
        public final int maxContentLength;

        public Challenge(ID id, byte[] nonce, int maxContentLength) {
            this.id = id;
            this.nonce = nonce;
            this.maxContentLength = maxContentLength;
        }
    }

    /** A connection's bytes one way; closed once the other end has closed the connection. */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * An empty frame with closed set is how the server reports a finished connection.
         */
        public final byte[] bytes;
        public final boolean closed;

        public Data(byte[] bytes, boolean closed) {
            this.bytes = bytes;
            this.closed = closed;
        }
    }

    /** @return the answer to the challenge's nonce: its HMAC-SHA256 keyed by the password hash */
    public static byte[] answer(String passwordHash, byte[] nonce) {
        // HmacSHA256 is required on every Java platform, so the checked exception is rethrown
        // unchecked. The result is 32 bytes.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(passwordHash.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(nonce);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
