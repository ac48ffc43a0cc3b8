/*
 * Maintains the server log directory on two daily non-persistent schedules. At 00:05 it writes a
 * SEVERE entry so that both log files roll over, and at 00:20 it passes the configured maximum age
 * in days to LogCleanUpUtils to delete old archives. The constructor resolves the log directory
 * once from a system property.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logconfig.LogSystemConfig;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.util.LogCleanUpUtils;
import com.dorviza.webcenter.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.EJBContext;
import javax.ejb.LocalBean;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class LogCleanUpBean {

	public static final String LOGDIR_PROP = "jboss.server.log.dir";

	public static final int BYTE_BUFFER_SIZE = 4096;

	public static final int ROLLOVER_WAIT = 20000;

	// 23 hour transaction timeout for the cleanup run
	private static final int BEANTRANSACTION_TIMEOUT = (int) TimeUnit.HOURS.toSeconds(23);

	// general settings
	private static final String FAILSTRING = "Automatic logdir cleanup will not be possible, JBoss logdir couldnot be located.";
	/**
	 * Base names of the log files handed to LogCleanUpUtils together with the archive prefix.
	 */
	private static final String[] LOG_FILE_NAMES = { "server", "SEVERE" };
	private static final String ZIPFILE_PREFIX = "server";

	// to logger
	private static final Logger log = LogMgr.getLogger(LogCleanUpBean.class);
	
	@EJB
	private ProfileDefaultTMBean profileDefaultTMBean;

	@Resource
	private EJBContext ejbContext;
	
	private LogCleanUpUtils logCleanUpUtils;

	private final File logDir;

	public LogCleanUpBean() {
		String prop = null;
		File helper = null;
		prop = System.getProperty(LOGDIR_PROP);
		// first possible issue
		if (prop == null || prop.trim().isEmpty()) {
			log.log(Level.WARNING,"Property " + LOGDIR_PROP + " not found or empty.");
		} else {
			try {
				// The canonical form resolves relative parts and symbolic links; on failure logDir
				// stays null.
				helper = new File(prop).getCanonicalFile();
			} catch (IOException e) {
				log.log(Level.WARNING,"First attempt to locate logdir failed.", e);
			}
		}
		// final check, if this happens no cleanup will be done.
		logDir = helper;
		if (logDir == null) {
			log.log(Level.SEVERE,FAILSTRING);
		}
		
		// Created even when logDir is null; the utility receives the null directory.
		logCleanUpUtils = new LogCleanUpUtils(logDir, LOG_FILE_NAMES, ZIPFILE_PREFIX);
		
	}

	// a SEVERE log entry is written here just to force a rollover of
	// SEVERE.log as well.
	@Schedule(dayOfWeek = "*", hour = "0", minute = "5", persistent = false)
	private void forceRollover() {
		// The version string at the start of the entry identifies which build forced the rollover.
		log.log(Level.SEVERE,VersionUtils.webcenterExtendedVersionString + "\tforcing rollover of all log files, needs to be SEVERE to trigger rollover of SEVERE.log, not an actual problem");

	}

	@Schedule(dayOfWeek = "*", hour = "0", minute = "20", persistent = false)
	private void cleanUp() {

		try {
			// The bean manages its own transactions; the timeout applies to transactions this
			// thread begins afterwards, 82800 seconds here.
			ejbContext.getUserTransaction().setTransactionTimeout(BEANTRANSACTION_TIMEOUT);
			LogSystemConfig logSystemConfig = new LogSystemConfig();
			// On failure the config object keeps its defaults, so getLogMaxAgeDays returns the
			// default age.
			if (!profileDefaultTMBean.loadLocal(logSystemConfig)) {
				log.log(Level.WARNING,"Could not load the systems log configuration, reverting to default.");
			}

			int maxLogAgeDays = logSystemConfig.getLogMaxAgeDays();

			log.log(Level.INFO,"will delete zip files older then " + maxLogAgeDays + " days");
			
			logCleanUpUtils.cleanUp(maxLogAgeDays);

		} catch (Exception e) {
			log.log(Level.SEVERE,"jboss log folder cleanup failed", e);
		}
	}

}
