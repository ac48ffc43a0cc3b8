package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.CrawlLoaderAPI;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex;
import com.dorviza.webcenter.renderfw.engine.lucene.SearchEngineLucene;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager for crawling one index collection. A collection consists of one or
 * more {@link CrawlInformationTypeEnum} types, each with its own
 * {@link CrawlLoaderAPI} loader. Loading is dispatched to
 * {@link ThreadedCrawlLoader} instances, one per information type, which
 * publish the loaded items into the shared search engine index.
 */
final class IndexCrawlMgr {
	/** Logger for this class */
	public static final Logger log = LogMgr.getLogger(IndexCrawlMgr.class);

	/**
	 * Polled by the loader callbacks; returning true asks the running load to stop.
	 */
	public interface Interuptor {
		boolean interrupt();
	}

	/**
	 * This class is no more than a wrapper around an index to ensure locking on
	 * the index and to close it once it is no longer in use.
	 */
	private class IndexAccessWrapper {
		private final SearchEngineIndex index;
		private final Object indexLock;
		/**
		 * Counts take() calls not yet matched by release(); the index is closed when the count
		 * returns to zero.
		 */
		private volatile int indexUsage; 

		public IndexAccessWrapper(SearchEngineIndex index) {
			this.index = index;
			this.indexLock = new Object();
			indexUsage = 0;
		}

		/**
		 * Every take() must be paired with a release() in a finally block, otherwise the index
		 * either stays open or closes under another user.
		 */
		public void take() {
			synchronized (indexLock) {
				indexUsage++; 
			}
		}

		public void open() throws IOException {
			synchronized (indexLock) {
				index.open();
			}
		}

		public void update(String id, IndexableItem data) throws InterruptedException {
			synchronized (indexLock) {
				index.update(id, data);
			} 
		}

		public void release() {
			synchronized (indexLock) {
				indexUsage--; 
				// Only the last release closes the index, so overlapping loads keep it open.
				if(indexUsage==0)
				{
					index.close();					
				}
			}
		}

		public void kick() throws InterruptedException {
			synchronized (indexLock) {
				index.kick();
			} 
		}

		public void recreate() throws IOException {
			synchronized (indexLock) {
				index.recreate();
			} 
		}
	}

	/** The name of this collection. A collection may consists of one ore more {@link CrawlInformationTypeEnum} types*/
	private final String name;
	private final List<CrawlInformationTypeEnum> informationTypes;
	private final Map<CrawlInformationTypeEnum, CrawlLoaderAPI> loaders;
	private final IndexAccessWrapper index;
	/**
	 * While true, modifyIndex returns false and queues nothing, so no ids are added while loaders
	 * are closed and the index is recreated.
	 */
	private volatile boolean clearing = false;
		


		/**
		 * Index crawler for one related index collection. I.e., an index
		 * collection from which all related documents can be reached when
		 * navigating via the originating document.
		 * 
		 * @param name
		 *            The name of the Index
		 */
		public IndexCrawlMgr(String name, List<CrawlInformationTypeEnum> informationTypes) throws Exception {
			this.name = name;
			this.informationTypes = informationTypes;
			// One wrapper per manager: all information types of this collection write through the
			// same lock and usage count.
			this.index = new IndexAccessWrapper(SearchEngineLucene.getInstance().getSearchEngineIndex(name));
			loaders = new HashMap<CrawlInformationTypeEnum, CrawlLoaderAPI>();
			for(CrawlInformationTypeEnum type : informationTypes)
			{
				loaders.put(type, CrawlLoaderAPI.create(type));
			}
		}
		
		public String getName() {
			return name;
		}
		
		public List<CrawlInformationTypeEnum> getInformationTypes() {
			return informationTypes;
		}

		/**
		 * Load data for the given items and publish it to the index.
		 * 
		 * @param itemIDs
		 *            the list of item PKs to load
		 * @param interruptor
		 *            {@link Interuptor}
		 * @return the result of the loader
		 * 
		 * @throws InterruptedException
		 *             If the write thread was interrupted while writing the data
		 */
		protected Collection<String> loadDataAndQueueForWrite(AppContext ctx, final CrawlInformationTypeEnum type, Collection<String> itemIDs, final Interuptor interruptor)
				throws InterruptedException {
			try {
				// The index is taken for the whole load so that it stays open across all publish
				// calls.
				index.take();
				return loaders.get(type).load(ctx, itemIDs, new CrawlLoaderAPI.LoadCallbacks() {
					@Override
					public boolean getShouldStop() {
						return interruptor.interrupt();
					}
					
					@Override
					public void publish(String id, IndexableItem data) throws InterruptedException {
						try {
							// Open and update run under the same lock. An IOException is wrapped
							// because the callback only declares InterruptedException.
							index.open();
							index.update(type.toTypedId(id), data);
						} catch (IOException e) {
							throw new RuntimeException("Could not publish.", e);
						}
					}
				});
			} finally {
				try {
					// A failed release is only logged, so it does not replace the load's result or
					// its exception.
					index.release();
				} catch (Exception e) {
					log.log(Level.WARNING, "Could not close index writer.", e);
				}
			}
		}
		
		/**
		 * Try to open the index unless overwrite is set. If overwrite is set or
		 * opening fails, clear the index and force a complete rebuild.
		 * 
		 * @throws IOException
		 *             If the lucene index could not be created
		 */
		protected void initOpen(boolean overwrite) throws IOException {
			if(overwrite)
			{
				completeIndexClean();
			}
			else
			{
				try {
					try {
						index.take();
						index.open();
						index.kick();
						// Returning skips the clean below only when open and kick succeed. The
						// finally block still releases the index first. An interrupt or any other
						// failure falls through to a full clean.
						return;
					} catch (InterruptedException e) {
						log.log(Level.SEVERE, "Unexpected exception", e);
					} finally {
						index.release();
					}
				} catch (Exception e) {
					log.log(Level.SEVERE, "Something is going seriously wrong with index "+this.name+", will clear and force a rebuild", e);
				}
	
				completeIndexClean();
			}
		}

		/**
		 * Recrawl all ids of every information type, optionally cleaning the
		 * load queues and the index first.
		 * 
		 * @throws IOException
		 *             If the lucene index could not be created 
		 */
		protected void selectiveRecrawlEverything(boolean doCleanQueue, boolean doCleanIndex) throws IOException {
			Map<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider> rebuildidsmap = 
					new HashMap<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider>();
			for(final CrawlInformationTypeEnum type : informationTypes)
			{
				rebuildidsmap.put(type, new ThreadedCrawlLoader.RebuildIdsProvider() {
					
					@Override
					public Collection<String> loadIds(AppContext ctx) throws Exception {
						return loaders.get(type).getIdsToReindex(ctx);
					}
				});
			}
			completeIndexClean(doCleanQueue, doCleanIndex, rebuildidsmap);
		}
		
		/**
		 * Recrawl the ids of every information type that were modified within the
		 * given range, optionally cleaning the load queues and the index first.
		 * 
		 * @throws IOException
		 *             If the lucene index could not be created
		 */
		protected void selectiveRecrawlModified(boolean doCleanQueue, boolean doCleanIndex, final long modifiedStart, 
				final long modifiedEnd, final boolean modifiedIncludeDeleted) throws IOException {
			Map<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider> rebuildidsmap = 
					new HashMap<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider>();
			for(final CrawlInformationTypeEnum type : informationTypes)
			{
				rebuildidsmap.put(type, new ThreadedCrawlLoader.RebuildIdsProvider() {
					
					@Override
					public Collection<String> loadIds(AppContext ctx) throws Exception {
						return loaders.get(type).getIdsToReindexModified(ctx, modifiedStart, modifiedEnd, modifiedIncludeDeleted);
					}
				});
			}
			completeIndexClean(doCleanQueue, doCleanIndex, rebuildidsmap);
		}
		
		/**
		 * Recrawl the given ids for every information type, optionally cleaning
		 * the load queues and the index first.
		 * 
		 * @throws IOException
		 *             If the lucene index could not be created
		 */
		protected void selectiveRecrawlIds(boolean doCleanQueue, boolean doCleanIndex, final Collection<String> ids) throws IOException {
			Map<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider> rebuildidsmap = 
					new HashMap<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider>();
			for(CrawlInformationTypeEnum type : informationTypes)
			{
				rebuildidsmap.put(type, new ThreadedCrawlLoader.RebuildIdsProvider() {
					
					@Override
					public Collection<String> loadIds(AppContext ctx) throws Exception {
						// Every type receives the same id collection.
						return ids;
					}
				});
			}
			completeIndexClean(doCleanQueue, doCleanIndex, rebuildidsmap);
		}

		
		public boolean modifyIndex(CrawlInformationTypeEnum type, String id) throws InterruptedException
		{
			// A false result means the id was not queued because a clean is in progress.
			if(!clearing)
			{
				return ThreadedCrawlLoader.getOneStarted(this, type, false).modifyIndex(id);
			}
			else
			{
				return false;
			}
		}
		
		public boolean modifyIndex(CrawlInformationTypeEnum type, Collection<String> ids) throws InterruptedException
		{
			if(!clearing)
			{
				return ThreadedCrawlLoader.getOneStarted(this, type, false).modifyIndex(ids);
			}
			else
			{
				return false;
			}
		}
		

		private void completeIndexClean() throws IOException
		{
			Map<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider> rebuildidsmap = 
					new HashMap<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider>();
			for(final CrawlInformationTypeEnum type : informationTypes)
			{
				rebuildidsmap.put(type, new ThreadedCrawlLoader.RebuildIdsProvider() {
					
					@Override
					public Collection<String> loadIds(AppContext ctx) throws Exception {
						return loaders.get(type).getIdsToReindex(ctx);
					}
				});
			}
			completeIndexClean(true, true, rebuildidsmap);
		}
	
		/**
		 * Synchronized so that two cleans cannot interleave closing loaders, recreating the index
		 * and queueing rebuilds.
		 */
		private synchronized void completeIndexClean(boolean doCleanQueue, boolean doCleanIndex, Map<CrawlInformationTypeEnum, ThreadedCrawlLoader.RebuildIdsProvider> rebuildidsmap) throws IOException
		{
			if(doCleanIndex || doCleanQueue)
			{
				clearing = true;
				try
				{
					for(CrawlInformationTypeEnum type : informationTypes)
					{
						try
						{
							// Each type's loader is closed before the index is recreated. A
							// failure for one type is logged so the remaining types are still
							// closed.
							ThreadedCrawlLoader.getOneStarted(this, type, false).syncedClose();
						} catch (Exception e)
						{
							log.log(Level.SEVERE, "error while cleaning: stopping load queue", e);
						}
					}
					if(doCleanIndex)
					{
						index.recreate();
					}
				}
				finally
				{
					// Reset in finally so that a failed recreate does not leave modifyIndex
					// rejecting work.
					clearing = false;
				}	
			}
			// Runs even when both flags are false. It queues one HUGEUPDATE per type, whose ids
			// are resolved later on the loader thread.
			for(CrawlInformationTypeEnum type : informationTypes)
			{
				try{
					ThreadedCrawlLoader.getOneStarted(this, type, false).modifyIndex(rebuildidsmap.get(type));
				}catch(InterruptedException e){
					log.log(Level.SEVERE, "Unexpected exception", e);
					Thread.currentThread().interrupt();
				}
			}
		}
	
		

}
