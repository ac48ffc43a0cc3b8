/*
 * Describes each external process this application can start as an enum constant that builds its
 * own ProcessManager; here there is one, a second server instance. The constant collects JVM
 * options, boot arguments, a pre-start action that shuts down any earlier instance, and a wrapper
 * class, and passes them to a WrappingJavaProcBuilder. The manager gets an I/O handler that
 * forwards the child's output and error streams line by line to two named loggers. Memory sizes
 * are computed once in the static block from a scaling property, and disabled() tells callers when
 * the launch should be skipped.
 */
package com.dorviza.webcenter.external;

import com.dorviza.webcenter.external.alternate.AlternateProcWrap;
import com.dorviza.webcenter.external.alternate.KillExistingAlternate;
import com.dorviza.webcenter.external.io.CopyThread;
import com.dorviza.webcenter.external.io.LineCopyThread;
import com.dorviza.webcenter.external.io.LoggerWrappingBufferedWriter;
import com.dorviza.webcenter.log.LogMgr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum ExternalApp {


    /**
     * The only launchable app. Its logger is an instance field of the constant, obtained from the
     * constant body's own class rather than from ExternalApp.
     */
    ALTERNATE_JBOSS {
        Logger logger = LogMgr.getLogger(getClass());

        @Override
        ProcessManager newManager() {

            String jbossHome = JBOSS_HOME;
            // Paths are joined with backslashes, so they are Windows-style. With the default home
            // of "..", the class path becomes ..\jboss-modules.jar.
            String classPath = jbossHome + "\\jboss-modules.jar";

            //
            // VM ARGS
            //
            List<String> vmOpts = Arrays.asList(
                    //program name
                    "-Dprogram.name=Alternate",
                    //java.endorsed.dirs from the parent
                    "-Djava.endorsed.dirs=" + System.getProperty("java.endorsed.dirs", ""),
                    //java lib path
                    "-Djava.library.path=" + System.getProperty("java.library.path", ""),
                    //logging info from parent
                    "-Dlogging.configuration=" + System.getProperty("logging.configuration", ""),
                    //mechanics
                    "-server",
                    //code cache
                    "-XX:ReservedCodeCacheSize=" + ReservedCodeCacheSize + "m",
                    "-XX:+DoEscapeAnalysis",
                    "-XX:CompileThreshold=1000",
                    //mem
                    "-XX:NewSize=" + NewSize + "m",
                    "-XX:MaxNewSize=" + NewSize + "m",
                    "-XX:MetaspaceSize=" + PermSize + "m",
                    "-XX:MaxMetaspaceSize=" + MaxPermSize + "m",
                    //jboss home / jboss server to spawn
                    "-Djboss.home.dir=" + jbossHome,
                    "-Djboss.server.base.dir=" + jbossHome + "\\server\\alternate",
                    //System mods for bootstrapping:
                    "-Djboss.modules.system.pkgs=org.jboss.byteman,org.jboss.logmanager,rocks.inspectit.agent.java",
                    "-Djava.util.logging.manager=org.jboss.logmanager.LogManager",
                    "-Xbootclasspath/a:" + jbossHome + "\\modules\\system\\layers\\base\\org\\jboss\\logmanager\\main\\jboss-logmanager-2.0.9.Final.jar",
                    "-Djava.util.logging.manager=org.jboss.logmanager.LogManager",
                    "-Dorg.jboss.logging.Logger.pluginClass=org.jboss.logging.logmanager.LoggerPluginImpl",
                    //log path
                    "-Djboss.boot.server.log.dir=" + jbossHome + "\\server\\alternate\\log",
                    "-Dorg.jboss.boot.log.file=" + jbossHome + "\\server\\alternate\\log\\boot.log",
                    //heap
                    "-Xms" + Heap + "m", "-Xmx" + Heap + "m",
                    //thread stack
                    "-Xss1536k",
                    //rmi DGC
                    "-Dsun.rmi.dgc.client.gcInterval=300000", "-Dsun.rmi.dgc.server.gcInterval=300000",
                    "-Djava.rmi.dgc.leaseValue=300000",
                    //gc
                    "-XX:+ExplicitGCInvokesConcurrent", "-XX:MinHeapFreeRatio=35",
                    //locale
                    "-Duser.language=en", "-Duser.region=US");

            //
            // BOOT ARGS
            //
            List<String> command = Arrays.asList(
                    "org.jboss.modules.Main", "-mp", jbossHome + "\\modules", "org.jboss.as.standalone", "-b", "0.0.0.0");

            //
            // EXTRAS
            //
            List<PreStartAction> preStartActions = new ArrayList<>();
            // Runs before the child starts, so that an instance left over from an earlier run is
            // first asked to shut down.
            preStartActions.add(new KillExistingAlternate());
            List<Class<? extends ProcessWrapper>> wrappers = new ArrayList<>();
            // Passed as a class, not an instance; AlternateProcWrap supplies the JMX-based exit()
            // used to stop the child.
            wrappers.add(AlternateProcWrap.class);
            //
            // BUILDER
            //
            WrappingJavaProcBuilder builder = new WrappingJavaProcBuilder(logger,
                    preStartActions, wrappers, VM.X64, classPath, vmOpts, command);
            //
            // MANAGER
            return new ProcessManager(builder, logger, 30L, new ProcessManager.ProcessIOHandler() {
                @Override
                public CopyThread[] handle(ProcessWrapper pw) {
                    // One copy thread per stream, each with its own logger. Both streams must be
                    // drained, because a child process whose output pipe fills up can block.
                    CopyThread[] out = new CopyThread[2];
                    out[0] = new LineCopyThread(new BufferedReader(new InputStreamReader(pw.getInputStream())), new LoggerWrappingBufferedWriter(LogMgr.getLogger("alternate.out")), "alternate.out");
                    out[1] = new LineCopyThread(new BufferedReader(new InputStreamReader(pw.getErrorStream())), new LoggerWrappingBufferedWriter(LogMgr.getLogger("alternate.err")), "alternate.err");
                    return out;
                }
            });
        }

        @Override
        boolean disabled() {
            // Skipped when a viewer jar is deployed inside this server, or when the manual-viewer
            // property is set to anything but true; see ExternalAppUtils.
            return !ExternalAppUtils.isExternallyDeployedViewServer();
        }
    };

    /**
     * Used only by the static block below to report a bad scaling value.
     */
    private static final Logger log = LogMgr.getLogger(ExternalApp.class);

    /**
     * Comes from jboss.home.dir, or ".." when that property is unset. It is also the base for the
     * deployment checks in ExternalAppUtils.
     */
    public static final String JBOSS_HOME = System.getProperty("jboss.home.dir", "..");

    //system properties controlling the external viewer
    public static final String
            MANUAL_VIEWER = "esko.wcr.ext.viewer.manual",
            VIEWER_MEMORY = "esko.wcr.ext.viewer.mem";

    /**
     * Sizes in megabytes for the child JVM. PermSize and MaxPermSize feed the -XX:MetaspaceSize
     * and -XX:MaxMetaspaceSize options.
     */
    private static final int PermSize, MaxPermSize, NewSize, ReservedCodeCacheSize, Heap;

    static {
        //
        // memory sizes in MB, scaled by VIEWER_MEMORY (at least 1.0)
        int pss = 64, mpss = 256, nss = 128, rccs = 96, hs = 512;
        try {
            // Values below 1.0 are raised to 1.0, so sizes can only grow. With the property at
            // 1.5, the heap becomes (int)(512*1.5) = 768 MB and the new generation 192 MB.
            double scaling = Math.max(Double.parseDouble(System.getProperty(VIEWER_MEMORY, "1.0")), 1.0);
            pss = (int) (pss * scaling);
            mpss = (int) (mpss * scaling);
            nss = (int) (nss * scaling);
            rccs = (int) (rccs * scaling);
            hs = (int) (hs * scaling);
        } catch (Exception e) {
            // A non-numeric value fails in parseDouble before any size changes, so all five
            // defaults stay in effect.
            log.log(Level.SEVERE, "failed to set external viewserver scaling", e);
        }
        // Assigned after the try/catch, so each final field gets exactly one value on both the
        // success and the failure path.
        PermSize = pss;
        MaxPermSize = mpss;
        NewSize = nss;
        ReservedCodeCacheSize = rccs;
        Heap = hs;
    }

    /**
     * Builds a new ProcessManager on every call; nothing is cached in the enum.
     */
    abstract ProcessManager newManager();

    /**
     * True when this external app should not be launched.
     */
    abstract boolean disabled();
}
