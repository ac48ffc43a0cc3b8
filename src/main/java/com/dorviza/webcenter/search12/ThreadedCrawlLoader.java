/*
 * Runs the background load work for one information type of one IndexCrawlMgr, as an AsyncExecutor
 * of LoadAction items. Callers queue single ids, id collections or a RebuildIdsProvider through
 * modifyIndex; doAction first turns a provider action into one UPDATE holding the resolved ids,
 * then hands UPDATE ids to the crawl manager's loadDataAndQueueForWrite inside an AppContext and
 * loops on the ids it gives back. Each loader reports to a shared QueenBee when created and off
 * again in safeEnd, and it listens for crawl config changes from beforeIteration onward, shutting
 * down when crawling is disabled.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.AsyncExecutor;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.GenericQueueWithIDBitMap;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.async.UniqueEntryQueue;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

class ThreadedCrawlLoader extends AsyncExecutor<ThreadedCrawlLoader.LoadAction> implements 
			AsyncHelper.ProvidesDeamonInfo, CrawlConfigListener
{

	public interface RebuildIdsProvider
	{
		public Collection<String> loadIds(AppContext ctx) throws Exception;
		
	}
	/** Logger for this class. */
	private static final Logger log = LogMgr.getLogger(ThreadedCrawlLoader.class);

	/**
	 * UPDATE carries ids, HUGEUPDATE carries a provider resolved later on the loader thread, and
	 * DUMMY carries nothing and is ignored by doAction.
	 */
	private enum ActionType {UPDATE, HUGEUPDATE, DUMMY};

	static class LoadAction{
		
		public LoadAction() {
			this(ActionType.DUMMY, null, null, null);
		}

		public LoadAction(String itemID) {
			this(ActionType.UPDATE, itemID, null, null);
		}
	
		public LoadAction(Collection<String> itemIDS) {
			this(ActionType.UPDATE, null, itemIDS, null);
		}
	
		public LoadAction(RebuildIdsProvider rebuildIdsProvider) {
			this(ActionType.HUGEUPDATE, null, null, rebuildIdsProvider);
		}
		
		private LoadAction(ActionType type, String itemID, Collection<String> itemIDS, RebuildIdsProvider rebuildIdsProvider) {
			this.type = type;
			this.idsProvider = rebuildIdsProvider;
			
			// Rejects a non-DUMMY action that has neither an id, an id collection nor a provider.
			if(this.type != ActionType.DUMMY && itemID == null && itemIDS == null && rebuildIdsProvider == null) {
				String message = "in case of modification, item id(s) must be defined";
				log.logp(Level.SEVERE, LoadAction.class.getName(), LoadAction.class.getName(), "in case of modification, item id(s) must be defined, will throw exception");
				throw new IllegalArgumentException(message);
			}
			
			// When no collection is given, itemIDS becomes a new list holding itemID, which is
			// null for DUMMY and provider actions.
			if(itemIDS != null)
			{
				this.itemIDS = itemIDS; 
			}
			else
			{
				this.itemIDS = new ArrayList<String>();
				this.itemIDS.add(itemID);
			}
		}
		private final ActionType type;
		private final Collection<String> itemIDS;
		private final RebuildIdsProvider idsProvider;
		
		@Override
		public String toString() {
			return "LoadAction [type=" + type + "]";
		}
		@Override
		public boolean equals(Object obj) {
			if( this== obj){
				return true;
			}
			if(obj instanceof LoadAction){
				LoadAction other = (LoadAction) obj;
				// Only UPDATE actions compare by content, and the test is containment: ids [1,2]
				// equal an action with [2], but [2] does not equal [1,2]; any other action equals
				// only itself.
				if(type == ActionType.UPDATE){
					return itemIDS != null && other.itemIDS != null && itemIDS.containsAll(other.itemIDS);
				}
			}
			return false;
		}
	}
	private static final QueenBee myQueen = new QueenBee();
	
	static void registerQueenMom(QueenBee mom){
		// Hooks the shared myQueen, which every generated loader reports to, under the given
		// parent.
		mom.reportForDuty(myQueen);
	}


	private final IndexCrawlMgr crawlMgr;
	private final CrawlInformationTypeEnum type;
	/** get one started, named after the crawl manager and information type **/
	protected static ThreadedCrawlLoader getOneStarted(final IndexCrawlMgr crawlMgr, final CrawlInformationTypeEnum type, boolean force){
		// The executor name is the crawl manager name, an underscore and the type's toString, and
		// the Generator supplies a new loader when one is needed.
		return getOneStarted(ThreadedCrawlLoader.class, crawlMgr.getName()+"_"+type.toString(), force, new Generator<ThreadedCrawlLoader>(){
			@Override
			public ThreadedCrawlLoader generate() {
				ThreadedCrawlLoader out = new ThreadedCrawlLoader(crawlMgr, type);
				// Paired with reportOffDuty in safeEnd, so the queen tracks only loaders that have
				// not ended.
				myQueen.reportForDuty(out);
				return out;
			}
			
			@Override
			public String toString() {
				return crawlMgr.getName()+"_"+type.toString();
			}
		});
	}

	private ContextPoviderBean cp = null;
	private CrawlSingleton singleton = null;

	private ThreadedCrawlLoader(final IndexCrawlMgr crawlMgr, final CrawlInformationTypeEnum type) {
		super();
		this.crawlMgr = crawlMgr;
		this.type = type;
	}

	@Override
	protected void doAction(final LoadAction action) throws Exception {
		
		// Ids are resolved here rather than when queued, so a full rebuild does its id query on
		// the loader thread inside a context; with no provider an empty collection is queued.
		if(action.type == ActionType.HUGEUPDATE)
		{
		
			Collection<String> allIdsResolved = getContextProvider().execInContext(new ContextPoviderBean.InContextExec<Collection<String>>() {
				
				@Override
				public Collection<String> exec(AppContext ctx) throws Exception {
					if(action.idsProvider != null)
					{
						return action.idsProvider.loadIds(ctx);
					}
					else
					{
						return Collections.emptyList();
					}
				}
			});		
			queue(new LoadAction(allIdsResolved));
		}
		else if(action.type == ActionType.UPDATE)
		{
			
			Collection<String> idsToProcess = action.itemIDS;
	
			// A non-null result from the crawl manager is taken as ids still to load, so the loop
			// runs again on just those; null ends it.
			while(idsToProcess != null)
			{
				//Retry until all ids are processed; failures while setting up the context are retried after a pause
				try {
					final Collection<String> idsToProcessFinal = idsToProcess;
					Collection<String> idsToRetryWithNewConnection = getContextProvider().execInContext(new ContextPoviderBean.InContextExec<Collection<String>>() {
						
						@Override
						public Collection<String> exec(AppContext ctx) throws Exception {
							return crawlMgr.loadDataAndQueueForWrite(ctx, type, idsToProcessFinal, new IndexCrawlMgr.Interuptor() {
								
								@Override
								public boolean interrupt() {
									//Report activity and stop once no new work is accepted
									activity();
									// Each check counts as activity for the executor, and loading
									// stops once the executor no longer accepts new work.
									return !acceptNew();
								}
							});
						}
					});
						if(idsToRetryWithNewConnection != null){
							// retry after allocating a new connection.
							idsToProcess = idsToRetryWithNewConnection;
						}else{
							idsToProcess = null;
						}
				}catch(InterruptedException e){
					// Rethrown before the catch-all so an interrupt ends the action instead of
					// being retried.
					throw e;
				}
				catch(Exception e){ 
					//Catch all exceptions, not only checked ones.
					log.log(Level.SEVERE, "Index Crawler - Could not initialize/release DB Connection. Indexing will retry after 5 seconds.", e);					
					// The same idsToProcess are tried again after the pause, so a context that
					// keeps failing retries every five seconds until interrupted.
					Thread.sleep(5000);
				}
			}
		}
	}

	/** directly modify, this is added to the standard queue */
	public  boolean modifyIndex(String id) throws InterruptedException {
		return queue(new LoadAction(id));
	}

	/** directly modify, this is added to the standard queue */
	public  boolean modifyIndex(Collection<String> ids) throws InterruptedException {
		return queue(new LoadAction(ids));
	}
	
	/** directly modify, this is added to the standard queue */
	public  boolean modifyIndex(RebuildIdsProvider ids) throws InterruptedException {
		return queue(new LoadAction(ids));
	}
		

	@Override
	protected LoadAction deblockingAction() {
		// Discards all pending work in both queues and returns a DUMMY action, which doAction
		// passes over.
		clearPriorityQueue();
		clearStandardQueue();
		return new LoadAction();
	}

	
	@Override
	public String toString() {
		return ThreadedCrawlLoader.class.getName()+" name: " + crawlMgr.getName()+"_"+type.toString();
	}
	

	
	@Override
	protected Queue<LoadAction> createPriorityQueue(int size) {
		// Wraps a linked list in a UniqueEntryQueue, so priority entries are kept unique.
		return new UniqueEntryQueue<LoadAction>(new LinkedList<LoadAction>());
	}
	
	
	@Override
	protected BlockingQueue<LoadAction> createStandardQueue(int size) {
		return  new GenericQueueWithIDBitMap<LoadAction>(new GenericQueueWithIDBitMap.Filter<LoadAction>(){

			@Override
			public boolean isIDAction(LoadAction action) {
				// Only UPDATE actions are handled by id in the standard queue: idCollection
				// exposes their ids, and wrap builds a new UPDATE from a collection the queue
				// assembles.
				return action.type == ActionType.UPDATE;
			}

			
			@Override
			public Collection<String> idCollection(LoadAction action) {
				return action.itemIDS;
			}

			@Override
			public LoadAction wrap(Collection<String> collection) {
				return new LoadAction(collection);
			}
		}, LoadAction.class);
	}

	private ContextPoviderBean getContextProvider(){
		if(cp == null){
			// Looked up lazily once and cached in cp for later actions.
			cp = LocalBeanFinder.find(ContextPoviderBean.class, 10, 10*1000L, false);
		}
		return cp;
	}
	
	private CrawlSingleton getCrawlSingleton(){
		if(singleton == null){
			singleton = LocalBeanFinder.find(CrawlSingleton.class, 10, 10*1000L, false);
		}
		return singleton;
	}
	
	@Override
	protected  boolean recover(Exception e) throws Exception {
		// keep running after errors
		return true;
	}

	@Override
	public boolean isDaemon() {
	
		return true;
	}

	
	@Override
	public void newCrawlConfig(IndexCrawlConfig config) {
		
		// A disabled config shuts this loader down; an enabled one changes nothing here.
		if(!config.isEnabled()){
			shutDown();
		}

	}
	@Override
	protected void safeEnd() throws Exception {  
		myQueen.reportOffDuty(this);
		getCrawlSingleton().removeCrawlConfigListener(this);
	}

	
	@Override
	protected void beforeIteration() {
		// Registers this loader for config changes before each iteration; safeEnd removes it
		// again.
		getCrawlSingleton().addCrawlConfigListener(this);
	}

}
