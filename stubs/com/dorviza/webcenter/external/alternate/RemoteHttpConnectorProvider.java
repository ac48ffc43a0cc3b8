package com.dorviza.webcenter.external.alternate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

/**
 * Stand-in for the application server's JMX client of the protocol "remote+http", over which the
 * program shuts the alternate view server down; neither can be had here. It reaches the JMX
 * connector of the view server's stand-in (org.jboss.modules.Main in stubs/), which serves the
 * JDK's RMI protocol on the port of the address: service:jmx:remote+http://host:port goes to
 * service:jmx:rmi:///jndi/rmi://host:port/jmxrmi. Registered in
 * META-INF/services/javax.management.remote.JMXConnectorProvider.
 */
public class RemoteHttpConnectorProvider implements JMXConnectorProvider {

    @Override
    public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> environment) throws IOException {
        if (!"remote+http".equals(url.getProtocol())) {
            throw new MalformedURLException("Not a remote+http address: " + url);
        }
        return JMXConnectorFactory.newJMXConnector(new JMXServiceURL(
                "service:jmx:rmi:///jndi/rmi://" + url.getHost() + ":" + url.getPort() + "/jmxrmi"), environment);
    }
}
