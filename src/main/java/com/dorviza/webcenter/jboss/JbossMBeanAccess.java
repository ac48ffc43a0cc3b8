package com.dorviza.webcenter.jboss;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JbossMBeanAccess {

	private static final Logger logger = LogMgr.getLogger(JbossMBeanAccess.class);
	private static final String JMX_HOST_NAME = "localhost";
	private static final String JMX_PROTOCOL = "remote+http";
	/**
	 * Defaults to 1090; a non-numeric value makes parseInt throw, which getMBeanServerConnection
	 * catches, returning null.
	 */
	private static final String JMX_PORT = System.getProperty("esko.wcr.jmx.port","1090");

	/** The one connector that every call shares, so that connections do not pile up. */
	private static JMXConnector jmxConnector = null;

	/**
	 * @return the MBean server connection, or null if connecting failed
	 */
	public static synchronized MBeanServerConnection getMBeanServerConnection() {
		MBeanServerConnection connection = null;
		try {
			if (jmxConnector != null) {
				try {
					// a remote call: it fails once the connection is broken
					jmxConnector.getConnectionId();
				} catch (IOException e) {
					JMXConnector broken = jmxConnector;
					jmxConnector = null;
					broken.close();
				}
			}
			if (jmxConnector == null) {
				JMXServiceURL serviceURL = getJMXServiceURL();
				// No environment map, so no credentials are sent to the server.
				jmxConnector = JMXConnectorFactory.connect(serviceURL, null);
			}
			connection = jmxConnector.getMBeanServerConnection();
		}
		catch(Exception e) {
			logger.log(Level.SEVERE,"Failed to get JMXMbeanServerConnection",e);
		}
		return connection;
	}

	private static JMXServiceURL getJMXServiceURL() throws MalformedURLException {
		return new JMXServiceURL(JMX_PROTOCOL,JMX_HOST_NAME,Integer.parseInt(JMX_PORT));

	}
}
