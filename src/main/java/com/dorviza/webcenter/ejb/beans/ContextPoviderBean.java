/*
 * Lets callers run code inside an initialized application context. execInContext sets the context
 * up, passes it to the callback and always releases connections afterwards. The async variants
 * submit that same call to one static scheduled pool shared by all instances; each task calls back
 * through the container's business-object reference rather than this. The pool is shut down
 * through a hook registered with AsyncHelper when the class loads.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.FutureWrapper;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.JavaRuntimeTools;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * 
 * an EJB that allows invoking classes to run java code in an initialized webcenter context.
 * 
**/
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ContextPoviderBean {
	   private static final Logger log = LogMgr.getLogger(ContextPoviderBean.class);
	   
	   /**
	    * Static, so every bean instance and every async call share one pool.
	    */
	   private static final ScheduledExecutorService execService  = AsyncHelper.getHelper().getNamedScheduledExecutorService("ContextPoviderBean-Async", JavaRuntimeTools.POOL_THREAD_COUNT,true);

	   /**
	    * The static field keeps the hook object reachable for as long as the class is loaded.
	    */
	   private static final AsyncHelper.ProvidesShutdown shutdown = new AsyncHelper.ProvidesShutdown() {
			@Override
			public void shutDown() {
				// shutdownNow interrupts running tasks and discards queued ones.
				ContextPoviderBean.execService.shutdownNow();
			}
		};
	   
	   static{		
			AsyncHelper.getHelper().addShutDownHookWeak(shutdown);
	   }
	
		protected EjbSetup _setupUtil;

		@Resource
		private SessionContext context;
		
	   
	   
	   public ContextPoviderBean() {
		   _setupUtil = new EjbSetup();
		}

 
	   /**
	    *         Does Post-Creation initialization if necessary
	    * 
	    */
	   @PostConstruct
	   public void ejbCreate() {
	      try {
	         _setupUtil.setupEnvironment();
	      } catch (Exception ex) {
	         log.log(Level.SEVERE, "While creating Bean ", ex);
	         throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION,ex);
	      }
	   }
	   
	   /**
	    * The callback receives the set-up context and may throw any exception, which execInContext
	    * passes on.
	    */
	   public  interface InContextExec<T> {
		   public T exec(AppContext ctx) throws Exception;
	   }
	   
	   @TrackLog("FINER")
	   public <T> T execInContext(InContextExec<T> toExec) throws Exception{
		   try{
		      // Setup sits inside the try, so connections are released even when setup or the
		      // callback fails.
		      _setupUtil.setupWebCenterContext();
		      return toExec.exec(_setupUtil.getWebCenterContext());
		   }finally{
		      _setupUtil.releaseConnections();
		   }	   
	   }
	   
	   public <T> FutureWrapper<Future<T>> asyncExecInContextDaemon(final InContextExec<T> toExec){
		   // The container reference makes the pool thread's call go through the container, so
		   // execInContext's TrackLog annotation and container context apply, which calling this
		   // directly would skip.
		   final ContextPoviderBean cp = context.getBusinessObject(ContextPoviderBean.class);
		   return new FutureWrapper<Future<T>>(execService.submit(new Callable<T>() {
				@Override
				public T call() throws Exception {
					try{
						return cp.execInContext(toExec);
					}catch(Exception e){
						log.log(Level.SEVERE,"exception caught during async exec", e);
						// After logging, the exception is rethrown, so callers see it from
						// Future.get wrapped in an ExecutionException.
						throw e;
					}
				}
			}));
	   }
	   
	   /**
	    * Same as the variant above, but the call starts after the given delay in the given unit.
	    */
	   public <T> FutureWrapper<ScheduledFuture<T>> asyncExecInContextDaemon(final InContextExec<T> toExec,long delay, TimeUnit unit){
		   final ContextPoviderBean cp = context.getBusinessObject(ContextPoviderBean.class);
		   return new FutureWrapper<ScheduledFuture<T>>(execService.schedule(new Callable<T>() {
				@Override
				public T call() throws Exception {
					try{
						return cp.execInContext(toExec);
					}catch(Exception e){
						log.log(Level.SEVERE,"exception caught during async exec", e);
						throw e;
					}
				}
			}, delay, unit));
	   }
}
