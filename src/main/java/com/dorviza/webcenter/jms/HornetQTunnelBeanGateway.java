/*
 * Exposes the tunnel operations to remote clients as a stateless bean named HornetQTunnel. It
 * passes each of the four calls unchanged to the singleton bean, so every pooled gateway instance
 * works on the one shared tunnel table.
 */
package com.dorviza.webcenter.jms;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name = "HornetQTunnel")
@LocalBean
@Remote(HornetQTunnel.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class HornetQTunnelBeanGateway implements HornetQTunnel {

    /**
     * The injected singleton holds all tunnel state; the gateway keeps none of its own.
     */
    @EJB private HornetQTunnelBean singleton;

    @Override
    public void close(String serverConnectionID) {
        singleton.close(serverConnectionID);
    }

    @Override
    public String createConnection(String clientID) {
        return singleton.createConnection(clientID);
    }

    @Override
    public String check(String clientID) {
        return singleton.check(clientID);
    }

    @Override
    public byte[] readWrite(String serverConnectionID, byte[] upStream) {
        return singleton.readWrite(serverConnectionID, upStream);
    }
    
}
