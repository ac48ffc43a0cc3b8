/*
 * Starts the embedded container in the same process and lists the global JNDI names under this
 * module's prefix. It then blocks the main thread until a shutdown hook has closed the container.
 */
package com.dorviza.webcenter.host;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;

/**
 * The host's start: boots the embedded EJB container over this module, prints the JNDI names of
 * the deployed beans and stays up until the process is stopped.
 */
public final class Launcher {

    public static final String APP_NAME = "webcenter";
    /** The module name that META-INF/ejb-jar.xml gives. */
    public static final String MODULE_NAME = "webcenter-server";
    /**
     * Evaluates to java:global/webcenter/webcenter-server/, the prefix under which the container
     * lists this module's beans.
     */
    public static final String BEAN_PREFIX = "java:global/" + APP_NAME + "/" + MODULE_NAME + "/";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        EJBContainer container = boot();
        // Each entry gives only the bean's relative name, so the prefix is printed in front.
        NamingEnumeration<NameClassPair> names = container.getContext().list(BEAN_PREFIX);
        while (names.hasMore()) {
            System.out.println(BEAN_PREFIX + names.next().getName());
        }
        // The hook closes the container and then releases the latch that holds main; Ctrl+C or any
        // normal JVM shutdown runs it.
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            container.close();
            stopped.countDown();
        }));
        System.out.println("Server started; stop it with Ctrl+C.");
        stopped.await();
    }

    /**
     * Boots the container. The server folder (jboss.server.base.dir, holding
     * configuration/standalone.xml) defaults to ./server, the log folder (jboss.server.log.dir) to
     * ./data/log.
     */
    public static EJBContainer boot() {
        // A value given with -D wins; the defaults are relative paths, so they resolve against the
        // working folder.
        if (System.getProperty("jboss.server.base.dir") == null) {
            System.setProperty("jboss.server.base.dir", "server");
        }
        if (System.getProperty("jboss.server.log.dir") == null) {
            System.setProperty("jboss.server.log.dir", "data" + File.separator + "log");
        }
        // Creates the log folder and any missing parents; an existing folder is left as it is.
        new File(System.getProperty("jboss.server.log.dir")).mkdirs();
        Properties properties = new Properties();
        // The app name set here is the webcenter segment of BEAN_PREFIX.
        properties.put(EJBContainer.APP_NAME, APP_NAME);
        return EJBContainer.createEJBContainer(properties);
    }
}
