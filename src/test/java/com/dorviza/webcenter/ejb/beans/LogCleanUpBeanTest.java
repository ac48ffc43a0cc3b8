/*
 * Sends the server's log folder to a fresh temporary directory, fills it with files of two ages,
 * and sets the maximum log age to 10 days through ConfigMgrTM. It then fires LogCleanUpBean's
 * cleanUp timer directly through the OpenEJB timer service instead of waiting for its schedule.
 * Finally it pins the exact set of files that must survive.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.src.root.ConfigMgrTM;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.openejb.BeanContext;
import org.apache.openejb.core.timer.EjbTimerServiceImpl;
import org.apache.openejb.core.timer.TimerData;
import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LogCleanUpBeanTest {

    private static TestServer server;

    @BeforeClass
    public static void boot() throws Exception {
        // The property is set before the server starts so that the started server sees this
        // folder. A new temporary directory on every run keeps files from earlier runs out of the
        // listing.
        System.setProperty("jboss.server.log.dir",
                Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "log").toString());
        server = TestServer.start();
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void deletesArchivesOlderThanTheConfiguredDays() throws Exception {
        File dir = TestServer.logDir();
        long now = System.currentTimeMillis();
        for (String name : new String[] { "server.log", "server.log.2026-11-01", "SEVERE.log.2026-11-01",
                "server-2026-11.zip", "boot.log" }) {
            File file = new File(dir, name);
            Files.write(file.toPath(), name.getBytes());
            // Twenty days is past the limit of 10 configured below, while the second group's five
            // days is within it.
            file.setLastModified(now - TimeUnit.DAYS.toMillis(20));
        }
        for (String name : new String[] { "server.log.2026-12-10", "server-2026-12.zip" }) {
            File file = new File(dir, name);
            Files.write(file.toPath(), name.getBytes());
            file.setLastModified(now - TimeUnit.DAYS.toMillis(5));
        }
        ConfigData config = new ConfigData();
        config.setSetting("WC_LOG_MAX_AGE_DAYS", "10");
        // The setting must be in place before the timer is fired below, which is the moment the
        // deletion happens.
        server.bean("ConfigMgrTM", ConfigMgrTM.class).setConfiguration(config);

        // The bean's container context is reached through OpenEJB's SystemInstance. The cast to
        // EjbTimerServiceImpl exposes the timer store and lets a timeout be triggered by hand.
        BeanContext bean = SystemInstance.get().getComponent(ContainerSystem.class).getBeanContext("LogCleanUpBean");
        EjbTimerServiceImpl timers = (EjbTimerServiceImpl) bean.getEjbTimerService();
        for (TimerData timer : timers.getTimerStore().getTimers("LogCleanUpBean")) {
            // Only timers whose timeout method is cleanUp are fired, so no other timer of the bean
            // runs during the test.
            if (timer.getTimeoutMethod().getName().equals("cleanUp")) {
                timers.ejbTimeout(timer);
            }
        }

        // Of the old files, the dated server and SEVERE logs and the older zip are deleted, but
        // server.log and boot.log stay; both young files stay too. TreeSets make the comparison
        // independent of the order dir.list returns.
        assertEquals(new TreeSet<>(Arrays.asList("boot.log", "server-2026-12.zip", "server.log", "server.log.2026-12-10")),
                new TreeSet<>(Arrays.asList(dir.list())));
    }
}
