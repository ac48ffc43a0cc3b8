/*
 * Keeps a table of in-VM channel clients, one per tunnel, keyed by an id returned to the remote
 * client, and relays byte blocks through them. createConnection checks the user encoded in the
 * client id, opens a channel on the loopback address and caches it. readWrite then exchanges bytes
 * on the cached channel. Entries expire sixty seconds after last access, and a removal listener
 * closes the channel whenever an entry leaves the cache, whether by expiry, explicit close,
 * failure or shutdown. A container timer calls cleanUp on the same period so that idle tunnels are
 * closed even when no other cache call happens.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.webcenter.activemq.tunnel.ServerInVMChannelClient;
import com.dorviza.webcenter.activemq.tunnel.WCRTunnelManager;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.eskographics.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class HornetQTunnelBean implements HornetQTunnel {

    private static final Logger log = LogMgr.getLogger(HornetQTunnelBean.class);
    private static final long CONNECTION_REMOVAL_TIMEOUT_SECONDS = 60;
    private static final int CACHE_CONCURRENCY = 10;
    private static final String BIND = "127.0.0.1";

    @Resource private TimerService timerService;
    @EJB private JMSUserManagerBean jmsUserMgrEJB;

    /**
     * The cache owns the channels: removing an entry in any way closes its channel through the
     * listener.
     */
    private final Cache<String, ServerInVMChannelClient> table = CacheBuilder
            .newBuilder()
            .expireAfterAccess(CONNECTION_REMOVAL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .concurrencyLevel(CACHE_CONCURRENCY)
            .removalListener(new RemovalListener<String, ServerInVMChannelClient>() {
                @Override public void onRemoval(RemovalNotification<String, ServerInVMChannelClient> notification) {
                    String key = notification.getKey();
                    ServerInVMChannelClient channel = notification.getValue();
                    log.fine("closing tunnel: " + key);
                    channel.close();
                    log.info("closed tunnel: " + key);
                }
            })
            .build();

    @PostConstruct
    private void init() {
        // Non-persistent timer that first fires after 60000 ms and then every 60000 ms, each time
        // invoking pulse.
        timerService.createIntervalTimer(CONNECTION_REMOVAL_TIMEOUT_SECONDS * 1000, CONNECTION_REMOVAL_TIMEOUT_SECONDS * 1000, new TimerConfig(null, false));
    }

    @Override @Lock(LockType.WRITE)
    public String createConnection(final String clientID) {
        log.finest("creation request received");
        String[] parts = WCRTunnelManager.id2UsernamePass(clientID);
        String user = parts[0];
        String passHash = parts[1];
        // Users who are rejected or cannot be checked get null instead of a key.
        if(!checkuser(user, passHash)) return null;
        String key;
        // Draws user:UUID keys until one is not in the table; the write lock stops another
        // creation from taking the same key before it is stored.
        for (;;) {
            key = user + ":" + UUID.randomUUID().toString();
            if(!table.asMap().containsKey(key)) break;
        }
        ServerInVMChannelClient channel = new ServerInVMChannelClient(BIND, key);
        try {
            // The channel is cached only after it connects, so a failed connect leaves nothing in
            // the table.
            channel.connect();
        } catch(IOException ex) {
            log.log(Level.SEVERE, "ex", ex);
            return null;
        }
        table.put(key, channel);
        log.info("connection created: " + key);
        return key;
    }

    @Override @TrackLog(value = "FINEST")
    public byte[] readWrite(String serverConnectionID, byte[] upStream) {
        log.finest(serverConnectionID);
        try {
            // A lookup through the map view counts as an access and pushes the entry's expiry back
            // another 60 seconds.
            ServerInVMChannelClient channel = table.asMap().get(serverConnectionID);
            if(null == channel) {
                log.warning("connection not found: " + serverConnectionID);
                return null;
            }
            byte[] out = channel.readWrite(upStream);
            log.finer("successful readwrite: " + serverConnectionID);
            return out;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "ex", ex);
            // On any failure the tunnel is dropped, which closes its channel, and the caller gets
            // null, so it has to create a new connection.
            close(serverConnectionID);
            return null;
        }
    }

    @Timeout
    private void pulse() {
        log.finest("pulse");
        // Guava evicts expired entries only during cache operations, so this periodic call makes
        // removals, and therefore channel closes, happen during idle periods too.
        table.cleanUp();
    }

    @PreDestroy
    private void uninit() {
        log.finest("start close" + this.toString());
        // Clearing the map fires the removal listener for each entry, which closes every open
        // channel.
        table.asMap().clear();
        log.info("successful");
    }

    public void close(final String serverConnectionID) {
        log.fine("try to close tunnel: " + serverConnectionID);
        // Unknown ids are ignored; removing a known id closes its channel through the listener.
        table.asMap().remove(serverConnectionID);
    }

    @Override
    public String check(String clientID) {
        String[] parts = WCRTunnelManager.id2UsernamePass(clientID);
        if(!checkuser(parts[0], parts[1])) return null;
        // Re-encodes the validated user and hash into an id.
        return WCRTunnelManager.usernamePass2ID(parts[0], parts[1]);
    }

    private boolean checkuser(final String user, final String passHash) {
        JMSBaseObject base = new JMSBaseObject();
        base.setUserID(user);
        base.setPassword(passHash);
        try {
            // Returns false both when the user manager rejects the credentials and when the check
            // itself throws.
            if (jmsUserMgrEJB.CheckJMSUser(base)) return true;
            else {
                log.log(Level.SEVERE, "Illegal access attempt by approval client user " + user);
                return false;
            }
        } catch(WebCenterRemoteException ex) {
            log.log(Level.SEVERE, "", ex);
            return false;
        }
    }



}
