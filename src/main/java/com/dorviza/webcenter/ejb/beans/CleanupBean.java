/*
 * Runs an administrator-triggered cleanup of aged data as a singleton EJB. startCleanup checks
 * rights and a profile switch, then schedules a zero-delay timer carrying the age in hours. The
 * timer callback runs at most one cleanup at a time: it calls each Cleanable bean in a fixed order
 * and then the file cleanup, passing a shared keepRunning flag that stopCleanup clears to abort.
 * Each progress message is logged and appended with a timestamp to currentResult, which callers
 * poll through a copy. READ locking lets calls run concurrently, so shared state is held in
 * atomics or guarded by synchronizing on the result list.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.webcenter.beans.Cleanup;
import com.dorviza.webcenter.chili.proxy.ChiliErrorTags;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrBean;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrTMBean;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ruleengine.RuleEngineTMBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.dam.DAMConnectionBean;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.AttributeMgrTMBean;
import com.dorviza.webcenter.src.root.CartMgrTMBean;
import com.dorviza.webcenter.src.root.CategoryMgrTMBean;
import com.dorviza.webcenter.src.root.CharacteristicMgrTMBean;
import com.dorviza.webcenter.src.root.CompanyMgrTMBean;
import com.dorviza.webcenter.src.root.ConfigurableMenuMgrTMBean;
import com.dorviza.webcenter.src.root.ConversionManagerTMBean;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.HierarchicalBoardMgrTMBean;
import com.dorviza.webcenter.src.root.ListManagerTMBean;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.RestrictedSetMgrTMBean;
import com.dorviza.webcenter.src.root.SavedSearchMgrTMBean;
import com.dorviza.webcenter.src.root.UserMgrTMBean;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Remote;
import javax.ejb.Singleton;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Singleton(name = "Cleanup")
@LocalBean
@Remote({ Cleanup.class })
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Lock(LockType.READ)
public class CleanupBean implements Cleanup {
	private static final Logger log = LogMgr.getLogger(CleanupBean.class);
	private EjbSetup _setupUtil = new EjbSetup();

	// Fallback age in hours, used when a negative age is requested; 720 hours is 30 days.
	private static final int DEFAULT_AGE = 720;
	// True only while startCleanupImpl is inside cleanup; its compareAndSet keeps a second run
	// from starting.
	private final AtomicBoolean isCleaning = new AtomicBoolean(false);
	// Shared with every cleaner; cleared by stopCleanup to ask the running cleanup to stop after
	// the current step.
	private final AtomicBoolean keepRunning = new AtomicBoolean(false);
	// Timestamped progress log of the latest run; every access synchronizes on this list.
	private final List<Pair<Date, String>> currentResult = new ArrayList<Pair<Date, String>>();

	@EJB
	private AccessControlMgrTMBean acobean;
	
	@EJB
	private ApprovalBean approvalBean;
	
	@EJB
	private DAMConnectionBean damConnectionBean;
	
	@EJB
	private DocReferenceTMBean docReferenceTMBean;

	@EJB
	private DocumentMgrTMBean documentBean;

	@EJB
	private ProjectMgrTMBean projectBean;

	@EJB
	private CategoryMgrTMBean categoryBean;

	@EJB
	private AttributeMgrTMBean attributeMgrBean;

	@EJB
	private RestrictedSetMgrTMBean restrictedSetBean;

	@EJB
	private SavedSearchMgrTMBean savedSearchBean;

	@EJB
	private ConversionManagerTMBean conversionBean;

	@EJB
	private UserMgrTMBean userBean;

	@EJB
	private CompanyMgrTMBean companyBean;

	@EJB
	private HierarchicalBoardMgrTMBean boardBean;

	@EJB
	private CharacteristicMgrTMBean characteristicBean;

	@EJB
	private DownloadFormatMgrTMBean downloadFormatBean;
	
	@EJB
	private ProjectWcTaskMgrTMBean projectWcTaskBean;

	@EJB
	private ConfigurableMenuMgrTMBean configurableMenuBean;
	
	@EJB
	private UserTMBean userTMBean;
	
	@EJB
	private ListManagerTMBean listManagerBean;
	
	@EJB
	private CartMgrTMBean cartMgrBean;
	
	@EJB
	private SSOManagerBean ssoManagerBean;	
	
	@EJB
	private RuleEngineTMBean ruleEngineBean;
	
	@EJB
	private DelegationTMBean delegationBean;
	
	@EJB
	private DiscussionThreadMgrBean discussionMgrBean;

	@Resource
	private TimerService timerServ;

	@PostConstruct
	public void ejbCreate() {
		try {

			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			log.log(Level.SEVERE, "While creating Bean", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}

	}

	@Override
	public void startCleanup(String identity, int age) {

		// Requires administrator rights and no "0" value for the start switch in the profile
		// defaults; otherwise the call does nothing and reports nothing.
		if (!isCleanupStartAllowed(identity)) {
			return;
		}

		// The age becomes the timer info, read back in startCleanupImpl; the timer is
		// non-persistent, so it does not survive a server restart.
		TimerConfig tc = new TimerConfig(Integer.valueOf(age), false);
		// A zero delay fires the timer as soon as the container can, so the caller returns at once
		// while the cleanup runs on a timer thread.
		timerServ.createSingleActionTimer(0, tc);
	}

	@Override
	public void stopCleanup(String identity) {
		if (!isCleanupStopAllowed(identity)) {
			return;
		}
		// Only signals the running cleanup; it is checked between steps, so the current cleaner
		// may finish its work first.
		this.keepRunning.set(false);
	}

	// timer callback, runs the cleanup unless one is already running
	@Timeout
	private void startCleanupImpl(Timer t) {
		// A timer that fires while a run is active is dropped without being queued; finally resets
		// the flag even if cleanup throws an unchecked exception.
		if (this.isCleaning.compareAndSet(false, true)) {
			try {
				cleanup((Integer) t.getInfo());
			} finally {
				this.isCleaning.set(false);
			}
		}
	}

	@Override
	public boolean isCleaningUp() {
		return this.isCleaning.get();
	}

	@Override
	public boolean isStopped() {
		// True when no run is active, or while a run is still finishing after a stop request; for
		// example, isCleaning true and keepRunning false gives true.
		return !(this.isCleaning.get() && this.keepRunning.get());
	}

	@Override
	public List<Pair<Date, String>> currentResult() {
		synchronized (this.currentResult) {
			// Returns a shallow copy made under the lock, so callers can iterate while write keeps
			// appending.
			return new ArrayList<Pair<Date, String>>(this.currentResult);
		}
	}

	private void cleanup(int age) {
		try {
			synchronized (this.currentResult) {
				// The previous run's messages stay readable until the next run starts and clears
				// them here.
				this.currentResult.clear();
			}

			// Set here on the timer thread, so a stopCleanup call that arrives before this line
			// does not stop this run.
			this.keepRunning.set(true);
			// Only negative ages are replaced; an age of 0 is passed on unchanged.
			if (age < 0) {
				age = DEFAULT_AGE;
			}
			write("entering cleanup");
			write("will clean up data older than " + age + " hours");

			// Cleaners run in exactly this list order, one after another on this thread.
			List<Cleanable> cleaners = new ArrayList<Cleanable>();
			cleaners.add(approvalBean);
			cleaners.add(docReferenceTMBean);
			cleaners.add(documentBean);
			cleaners.add(projectBean);
			cleaners.add(categoryBean);
			cleaners.add(attributeMgrBean);
			cleaners.add(restrictedSetBean);
			cleaners.add(savedSearchBean);
			cleaners.add(conversionBean);
			cleaners.add(ssoManagerBean);
			cleaners.add(delegationBean);
			cleaners.add(userBean);
			cleaners.add(companyBean);
			cleaners.add(boardBean);
			cleaners.add(characteristicBean);
			cleaners.add(downloadFormatBean);
			cleaners.add(projectWcTaskBean);
			cleaners.add(configurableMenuBean);
			cleaners.add(listManagerBean);
			cleaners.add(cartMgrBean);
			cleaners.add(ruleEngineBean);
			cleaners.add(damConnectionBean);
			cleaners.add(discussionMgrBean);
			
						
			for (Cleanable cleaner : cleaners) {
				write("Starting " + cleaner.getLoggingName() + " cleanup");
				try {
					cleaner.cleanup(age, this.keepRunning);
				} catch (WebCenterRemoteException e) {
					// Only a service error tagged CHILI_SERVICE_EXCEPTION is turned into a warning
					// and the loop moves on to the next cleaner; any other tag is rethrown to the
					// outer catch, which skips file cleanup and the "cleanup done" message.
					if(!ChiliErrorTags.CHILI_SERVICE_EXCEPTION.equals(e.getTag())) {
						throw e;
					}else {
						write("WARNING: document cleanup failed. Communication with CHILI server couldnt be established correctly."
								+ "Please resolve CHILI server connection issues and restart Cleanup process.");
					}								
				}

				// Checked after every cleaner. Breaking out still reaches the file cleanup below,
				// which then receives a flag that is already false.
				if (!this.keepRunning.get()) {
					write("cleaning aborted");
					log.log(Level.WARNING,"cleanup aborted");
					break;
				}
			
				write("finished " + cleaner.getLoggingName() + " cleanup");
			}
			
			write("Starting file cleanup");
			// Runs after all cleaners, or after an abort, with the same stop flag.
			projectBean.fileCleanup(this.keepRunning);
			if (!this.keepRunning.get()) {
				write("cleaning aborted");
				log.log(Level.WARNING,"cleanup aborted");
			}else {
				write("finished file cleanup");
			}			
	
			write("cleanup done");
		} catch (WebCenterRemoteException e) {
			write(e.toString());
			log.log(Level.SEVERE,"error during cleanup", e);
		}
	}

	// Sends msg to the logger and also appends it with the current time, so pollers see the same
	// progress as the log.
	private void write(String msg) {
		log.info(msg);
		synchronized (this.currentResult) {
			this.currentResult.add(new Pair<Date, String>(new Date(), msg));
		}
	}

	@Override
	public boolean isCleanupAllowed(String identity) {
		try {
			// Signals denial by throwing; the exception is logged and turned into false.
			acobean.validateAdministrator(identity);
			return true;
		} catch (WebCenterRemoteException e) {
			log.log(Level.WARNING,"not allowed to start cleanup",e);
		}
		return false;
	}

	@Override
	public void resetCleanupPassword(String identity, int port) throws WebCenterRemoteException {
		try {
			acobean.validateAdministrator(identity);
			// The returned string is the new password for the fixed account id.
			String randomPassword = userTMBean.resetPassword("00001_0000000003", 40);
			// Opens a socket to this host on the caller-supplied port; any connect failure becomes
			// an IOException handled below.
			Socket socket = new Socket(InetAddress.getLocalHost(), port);
			boolean socketIssue = false;
			try {
				DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				// writeUTF sends a two-byte length followed by the modified UTF-8 bytes; close
				// flushes the buffer, so the data is sent before the socket closes.
				dout.writeUTF(randomPassword);
				dout.close();
				// Also appends to the cleanup result list shown to pollers.
				write("new password injected");
			} catch (IOException e) {
				socketIssue = true;
				throw e;
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// The flag keeps a close failure from replacing an IOException already thrown
					// by the write; that close failure is only logged.
					if (!socketIssue) {
						throw e;
					} else {
						log.log(Level.WARNING,
								"Exception thrown during closing of socket. Other exception already thrown, swallowing this one.",
								e);
					}
				}
			}
		} catch (WebCenterRemoteException e) {
			log.log(Level.WARNING,"WebCenterRemoteException in resetCleanupPassword()", e);
			throw e;
		} catch (IOException e) {
			log.log(Level.WARNING,"IOException in resetCleanupPassword()", e);
			throw new WebCenterRemoteException("PASSWORDCHANGECLEANUPEXEPTION_TAG", e);
		} catch (Exception e) {
			log.log(Level.WARNING,"Exception in resetCleanupPassword()", e);
			throw new WebCenterRemoteException("PASSWORDCHANGECLEANUPEXEPTION_TAG", e);
		}
	}

	@Override
	public boolean isCleanupStartAllowed(String identity) {
		boolean canStart = false;
		if (isCleanupAllowed(identity)) {
			try {
				canStart = true;
				String value = _setupUtil.withContext(ctx -> {
					ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
					return profileDefaultDB.loadKey(ctx, "WC_CLEANUP_ENABLE_STARTING");
				});
				// Only the exact value "0" blocks starting; a null or any other value allows it,
				// and a failed lookup denies it.
				if("0".equals(value)) {
					canStart = false;
				}
			} catch (WebCenterRemoteException ex) {
				log.log(Level.SEVERE,ex.getMessage(), ex);
				canStart = false;
			}
		}
		return canStart;
	}

	@Override
	public boolean isCleanupStopAllowed(String identity) {
		boolean canStop = false;
		if (isCleanupAllowed(identity)) {
			try {
				canStop = true;
				String value = _setupUtil.withContext(ctx -> {
					ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
					return profileDefaultDB.loadKey(ctx, "WC_CLEANUP_ENABLE_STOPPING");
				});
				// Same rule as for starting: only "0" blocks stopping, and a failed lookup denies
				// it.
				if("0".equals(value)) {
					canStop = false;
				}
			} catch (WebCenterRemoteException ex) {
				log.log(Level.SEVERE,ex.getMessage(), ex);
				canStop = false;
			}
		}
		return canStop;
	}
	
	
}
