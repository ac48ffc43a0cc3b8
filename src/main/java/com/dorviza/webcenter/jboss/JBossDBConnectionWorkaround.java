/*
 * Hands out JDBC connections that bypass the server's pooled data source by reading the server
 * configuration file and instantiating the JDBC driver directly. checkInit parses the file lazily
 * and picks the datasource whose JNDI name matches the configured name. Under a lock, it publishes
 * the URL, credentials and driver into static fields. Both getConnection methods call it first and
 * then use those fields. When initialisation fails, the no-argument getConnection falls back to
 * the server's data source, while the credentialed variant throws; a failure is not remembered, so
 * later calls read the file again.
 */
package com.dorviza.webcenter.jboss;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JBossDBConnectionWorkaround {

	private final static Logger log = LogMgr.getLogger(JBossDBConnectionWorkaround.class);
	
	private static final String PASSWORD="password";
	private static final String USER="user";
	/**
	 * Set once by checkInit together with url and driver, and read without locking afterwards.
	 */
	private static Properties props = null;
	private static String url = null;
	/**
	 * Volatile so that the unlocked null check in checkInit also sees the url and props written
	 * before the driver.
	 */
	private static volatile Driver driver = null;
	private static final Object GUARD = new Object();
	public static final String LOOPBACK_WCR_INSTANCE = System.getProperty( "esko.wcr.loopbackinstance", "http://localhost:8081/wcr-web"); 
	
	/**
	 * @return a connection from the driver configured in standalone.xml; if that
	 * configuration cannot be read, a connection based on the data source look-up
	 */
	public static Connection getConnection() throws SQLException {
		if(checkInit()) {
			try {
				// Each call opens a new physical connection with the credentials read from the
				// configuration.
				Connection out = driver.connect(url, props);
				log.info("instantiated non wrapped connection");
				return out;
			}
			catch(Exception e) {
				log.log(Level.SEVERE,"Failed to connect to DB.",e);
				// Flags the database as down via EjbSetup, then rethrows the original exception to
				// the caller.
				EjbSetup.setDBWasDown();
				throw e;
			}
		}
		else {
			log.log(Level.WARNING,"failed to instantiate non wrapped connection, will fall back to wrapped connection");
			try {
				return EjbSetup.lookUpDataSource().getConnection();
			}
			catch(Exception e) {
				// Lets EjbSetup inspect the failure for a database outage, then rethrows it
				// unchanged.
				EjbSetup.checkIfDBWasDown(e);				
				throw e;
			}
		}
		
	}
	
	/**
	 * @param username
	 * @param password
	 * @return a connection based on the given username, password and the data source information
	 * @throws SQLException
	 */
	public static Connection getConnection(String username,String password) throws SQLException {
		if(checkInit()) {
			// A fresh Properties object keeps the shared props holding the configured credentials;
			// only the URL and the driver are reused.
			Properties otherUsernameProps = new Properties();
			otherUsernameProps.setProperty(USER, username);
			otherUsernameProps.setProperty(PASSWORD, password);
			// Exceptions from connect propagate as they are, without the down-flagging done by the
			// no-argument method.
			Connection out = driver.connect(url, otherUsernameProps);
			log.warning("instantiated non wrapped connection with username: "+username);
			return out;
		}
		else {
			String msg = "failed to instantiate non wrapped connection with username: "+username;
			log.log(Level.SEVERE, msg);
			throw new SQLException(msg);
		}		
	}
	
	public static String getCheckValidConnectionSql() {
		// Called only for the initialisation attempt and its warning; the same test statement is
		// returned either way.
		if(!checkInit()) {
			log.log(Level.WARNING,"failed to instantiate a non wrapped connection - returning connection testing SQL statement");
		}
		return "select '1' from webcenter.onerow_table";
	}
	
	private static boolean checkInit() {
		// Fast path without the lock once the driver has been published.
		if(driver != null) {
			return true;
		}
		synchronized (GUARD) {
			// Checks again under the lock, because another thread may have finished initialising
			// while this one waited.
			if(driver != null) {
				return true;
			}
			try {
				// The file path is built from the jboss.server.base.dir system property as
				// base/configuration/standalone.xml.
				File baseDir = new File(System.getProperty("jboss.server.base.dir"));
				File configurationFolder = new File(baseDir,"configuration");
				File standaloneXMLFile = new File(configurationFolder,"standalone.xml");
				if(!standaloneXMLFile.exists()) {
					log.log(Level.SEVERE, "unabled to find datasource file (standalone.xml) in the JBoss Server Configuration folder");
					return false;
				}

				DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactoryNoCache();
				// The queries match on local-name(), so elements are found whatever namespace they
				// are declared in.
				factory.setNamespaceAware(true);

				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				String dsName = "java:/"+AppConfig.getInstance().getDatasourceName();
				// Selects datasource elements anywhere in the file whose jndi-name equals java:/
				// followed by the configured name; a configured name X gives java:/X.
				XPathExpression DSNodeSelect = xpath.compile("//*[local-name()='datasource' and @jndi-name='"+dsName+"']");
				XPathExpression connectionURLSelect = xpath.compile(".//*[local-name()='connection-url']/text()");
				XPathExpression userNameSelect = xpath.compile(".//*[local-name()='security']/*[local-name()='user-name']/text()");
				XPathExpression passwordSelect = xpath.compile(".//*[local-name()='security']/*[local-name()='password']/text()");				
				// As a STRING result, this yields the text of the first driver-class under
				// server/profile/subsystem/datasources/drivers/driver.
				XPathExpression driverClassNodeSelect = xpath.compile("/*[local-name()='server']/*[local-name()='profile']/*[local-name()='subsystem']/*[local-name()='datasources']/*[local-name()='drivers']/*[local-name()='driver']/*[local-name()='driver-class']/text()");

				try {

					//Using factory get an instance of document builder
					DocumentBuilder builder = factory.newDocumentBuilder();	
					Document doc = builder.parse(standaloneXMLFile);

					String driverClass = (String) driverClassNodeSelect.evaluate(doc,XPathConstants.STRING);
					String connectionURL = null;
					String userName = null;
					String password = null;

					// if several nodes match, the last one wins
					NodeList nodeList = (NodeList) DSNodeSelect.evaluate(doc, XPathConstants.NODESET);
					for (int i=0; i < nodeList.getLength();i++) {
						Node node = nodeList.item(i);
						connectionURL = (String) connectionURLSelect.evaluate(node,XPathConstants.STRING);
						userName = (String) userNameSelect.evaluate(node,XPathConstants.STRING);
						password = (String) passwordSelect.evaluate(node,XPathConstants.STRING);
					}

					// If no datasource element matched, connectionURL is still null and
					// initialisation fails.
					if(connectionURL != null && driverClass != null && userName != null && password != null) {

						Class<Driver> driverType = (Class<Driver>) Class.forName(driverClass);
						// Creates the driver by reflection through its no-argument constructor
						// instead of through DriverManager.
						Driver driverInstance = driverType.newInstance();
						try {
							// The driver must accept the URL before anything is stored.
							if(!driverInstance.acceptsURL(connectionURL)) {
								log.log(Level.SEVERE,"provider url and driver match; driver: "+driverClass+"; url: "+connectionURL);
								return false;
							}
							else {
								// Shared state is set only after the driver accepts the URL, so a
								// rejected configuration leaves the class uninitialised. The driver
								// comes last: the lock-free check reads it before the URL and the
								// properties.
								url = connectionURL;
								props = new Properties();
								props.setProperty(USER, userName);
								props.setProperty(PASSWORD, password);
								driver = driverInstance;
								return true;
							}
						}
						catch(SQLException e) {
							log.log(Level.SEVERE,"",e);
							return false;
						}
					}
					return false;
				}
				catch(ParserConfigurationException e) {
					log.log(Level.SEVERE,"",e);
					return false;
				}
				catch(SAXException e) {
					log.log(Level.SEVERE,"",e);
					return false;
				}
				catch(IOException e) {
					log.log(Level.SEVERE,"",e);
					return false;
				}
			}
			catch(XPathExpressionException e) {
				log.log(Level.SEVERE,"",e);
				return false;
			}
			catch(Exception e) {
				// Other failures also end in false instead of propagating, for example a missing
				// system property (new File(null) throws) or a driver class that cannot be loaded.
				log.log(Level.SEVERE,"",e);
				return false;
			}
		}
	}
}
