/*
 * Wraps the child server process and stops it by a JMX shutdown request instead of killing it.
 * Both exit() and KillExistingAlternate call stopAlternateJBoss. That method connects to localhost
 * on the configured port with the configured user and password, invokes the shutdown operation on
 * the management root, and always closes the connector. The credentials and port are read from
 * system properties once, when the class loads.
 */
package com.dorviza.webcenter.external.alternate;

import com.dorviza.webcenter.external.ManagedProcess;
import com.dorviza.webcenter.external.ProcessWrapper;
import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.io.IOUtils;

public class AlternateProcWrap extends ProcessWrapper implements ManagedProcess {

    public static final Logger logger = LogMgr.getLogger(AlternateProcWrap.class);

    public AlternateProcWrap(Process wrapped) throws IOException {
        super(wrapped);
    }

    @Override
    public boolean exit() {
            try {
                stopAlternateJBoss();
                return true;
            }
            catch (UnmarshalException e){
                logger.info("Expected UnmarshalException arrived...");
                return true;
            }
            catch (Exception e){
                logger.info("recieved other exception: "+ e);
                return false;
            }
    }

    private static final String
            JMX_USER = System.getProperty("esko.wcr.ext.viewer.user", "bgsystem"),
            JMX_PASSWORD = System.getProperty("esko.wcr.ext.viewer.pass", "<JMX_PASSWORD>"),
            JMX_PORT = System.getProperty("esko.wcr.ext.viewer.port", "1091");

    public static void stopAlternateJBoss() throws Exception {
        HashMap<String, Object> env = new HashMap<String, Object>();
        // Passed as a String array under the standard JMX credentials key, which is the form the
        // connector hands to the server for authentication.
        String[] creds = {JMX_USER,JMX_PASSWORD};
        env.put("jmx.remote.credentials", creds);

        JMXServiceURL url = getJMXServiceURL();
        JMXConnector jmxConnector = JMXConnectorFactory.connect(url, env);
        try {
            MBeanServerConnection connection = jmxConnector.getMBeanServerConnection();

            ObjectName objectName = new ObjectName("jboss.as:management-root=server");

            // Calls shutdown(false, 0). The parameter types are named explicitly so that the
            // server can match the (boolean, int) signature.
            connection.invoke(
                    objectName,
                    "shutdown",
                    new Object[]{false, 0},
                    new String[]{boolean.class.getName(), int.class.getName()}
            );
        } finally {
            // quietly: the server may be gone before the close reaches it
            IOUtils.closeQuietly(jmxConnector);
        }
    }

    private static JMXServiceURL getJMXServiceURL() throws MalformedURLException {
        // jmx port of alternate jboss
        return new JMXServiceURL("service:jmx:remote+http://localhost:" + JMX_PORT);
    }
}
