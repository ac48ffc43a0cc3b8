package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The index crawl management class.
 */
final class IndexCrawlDispatchMgr implements IndexConstants {
	/** Logger for this class */
	private static final Logger log = LogMgr.getLogger(IndexCrawlDispatchMgr.class);
	/**
	 * Set before the managers are built, so a second call does nothing; a failed init resets it,
	 * so the next call builds them again.
	 */
	boolean initialized = false;
    private static IndexCrawlDispatchMgr singleton = new IndexCrawlDispatchMgr();


	/** The list of initialized index crawl managers. */
	private final HashMap<String, IndexCrawlMgr> indexMgrList;
	private final HashMap<CrawlInformationTypeEnum, IndexCrawlMgr> indexMgrByTypeMap;

	/**
	 * Private constructor, use the singleton accessor {@link #getInstance()}.
	 */
	private IndexCrawlDispatchMgr() {
		indexMgrList = new HashMap<String, IndexCrawlMgr>();
		indexMgrByTypeMap = new HashMap<CrawlInformationTypeEnum, IndexCrawlMgr>();
	}

	public static IndexCrawlDispatchMgr getInstance() {
		return singleton;
	}
	
	/**
	 * Only works after init has mapped every type; before that the lookup returns null and the
	 * call throws a NullPointerException.
	 */
	public static boolean modifyIndex(CrawlInformationTypeEnum type, String id) throws InterruptedException
	{
		return getInstance().indexMgrByTypeMap.get(type).modifyIndex(type, id);
	}

	public static boolean modifyIndex(CrawlInformationTypeEnum type, Collection<String> ids) throws InterruptedException
	{
		return getInstance().indexMgrByTypeMap.get(type).modifyIndex(type, ids);
	}

	public void init(AppContext ctx) throws Exception {
		if(!initialized){
			initialized = true;
			
			try {
	
				Map<String, List<CrawlInformationTypeEnum>> indexMapping = new HashMap<String, List<CrawlInformationTypeEnum>>();
				
				// Groups the enum constants by index name, so types that share an index name share
				// one manager and one index. For example, two types naming the same index give one
				// IndexCrawlMgr with a list of both.
				for(CrawlInformationTypeEnum crawlInfoType : CrawlInformationTypeEnum.values())
				{
					if(!indexMapping.containsKey(crawlInfoType.getIndexName()))
					{
						indexMapping.put(crawlInfoType.getIndexName(), new ArrayList<CrawlInformationTypeEnum>());
					}
					
					indexMapping.get(crawlInfoType.getIndexName()).add(crawlInfoType);
				}
				
				for(Map.Entry<String, List<CrawlInformationTypeEnum>> entry : indexMapping.entrySet())
				{
					IndexCrawlMgr lIndexCrawlMgr = new IndexCrawlMgr(entry.getKey(), entry.getValue());
	
					indexMgrList.put(entry.getKey(), lIndexCrawlMgr);
					for(CrawlInformationTypeEnum type : entry.getValue())
					{
						indexMgrByTypeMap.put(type, lIndexCrawlMgr);
					}
				}
	
			} catch (Exception ex) {
				log.logp(
						Level.SEVERE,
						"IndexCrawlDispatchMgr",
						"loadIndexMgrs",
						"",
						ex);
	
				indexMgrList.clear();
				indexMgrByTypeMap.clear();
				initialized = false;
				throw ex;
			}
		}
	}

	/**
	 * Returns the defined crawl manager. If no crawl manager exists for the
	 * given name, an exception will occur.
	 * 
	 * @param indexName
	 *            The name of the index crawl manager to return
	 * @return The defined crawl manager
	 * @throws Exception
	 *             If the crawl manager could not be located
	 */
	public IndexCrawlMgr getIndexCrawlMgr(String indexName) throws Exception {
		IndexCrawlMgr lIndexCrawlMgr = null;

		try {
			if (null == indexMgrList) {
				throw new NullPointerException(
						"Crawl managers not initialized");
			}

			// An unknown name, or a call before init, gives null here, which is logged and
			// rethrown below as a NullPointerException.
			lIndexCrawlMgr = indexMgrList.get(indexName);

			if (null == lIndexCrawlMgr) {
				throw new NullPointerException("crawl manager did not exist");
			}
		} catch (Exception ex) {
			log.logp(
					Level.SEVERE,
					"IndexCrawlDispatchMgr",
					"getIndexCrawlMgr",
					"",
					ex);
			throw ex;
		}

		return lIndexCrawlMgr;
	}
	
	/**
	 * @return the names of all indexes
	 */
	public Set<String> getAllIndexNames() {
		// A read-only view backed by the live key set; it reflects later changes.
		return Collections.unmodifiableSet(indexMgrList.keySet());
	}

}
