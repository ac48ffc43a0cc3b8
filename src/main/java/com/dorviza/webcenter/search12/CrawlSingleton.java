package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.engine.lucene.SearchEngineLucene;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.MapMaker;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Remote;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * EJB used to manage crawl settings and initiate crawls;
 * doesn't crawl itself(see IndexCrawlMgr)
 */
@Singleton(name = "CrawlSingletonTM")
@Lock(LockType.READ)
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Startup
@LocalBean
@Remote({ CrawlSingletonTM.class })
public class CrawlSingleton implements CrawlSingletonTM {

    /**
     * max unprocessed indexing operations in the load queue
     */
    public static final int CPU_QUEUE_SIZE = 300000;
    private static final Logger log = LogMgr.getLogger(CrawlSingleton.class);

    // Weak keys mean a listener with no other strong reference can silently drop out of
    // notifications. The map values are unused placeholders.
    private final ConcurrentMap<CrawlConfigListener, Object> crawlConfigListeners = new MapMaker().concurrencyLevel(10)
                    .weakKeys().makeMap();

    // the main config data model
    private IndexCrawlConfig crawlConfig = null;

    private volatile boolean inited = false;
    // Guards the lazy init in exceptionInit. inited becomes true only after a successful init, so
    // a failed init is retried on the next call.
    private Object INIT_GUARD = new Object();

    @EJB
    private ProfileDefaultTMBean defaultBean = null;
    protected EjbSetup _setupUtil = new EjbSetup();

    // engine specifics
    private QueenBee myQueen = new QueenBee();
    private ExecutorService loadQueueExec;
    
    @EJB
    private ContextPoviderBean cp;

    // lock on crawl state updates
    private final ReadWriteLock indexInitGuard = new ReentrantReadWriteLock(true);

    /**
     * add a listener that is notified whenever the crawl config is updated
     * notification when constructed initially
     * 
     * @param listener
     *            the listener
     */
    public void addCrawlConfigListener(CrawlConfigListener listener) {
        try {
            // The listener receives a copy of the current config before it is registered. If init
            // or the listener throws, it is not registered, and the error is only logged.
            exceptionInit();
            listener.newCrawlConfig(new IndexCrawlConfig(crawlConfig));
            crawlConfigListeners.put(listener, new Object());
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "pushing initial crawl configuration threw runtime exception", e);
        }
    }

    /**
     * removes the listener from the notification framework
     * 
     * @param listener
     */
    public void removeCrawlConfigListener(CrawlConfigListener listener) {
        crawlConfigListeners.remove(listener);
    }

    /**
     * returns the last crawl settings read from the DB
     * 
     * @return IndexCrawlConfig
     */
    public IndexCrawlConfig getCurrentSetting() {
        exceptionInit();
        // A copy is returned so callers cannot change the shared config.
        return new IndexCrawlConfig(crawlConfig);
    }

    /**
     * will read the crawl properties from the DB; if none are stored yet, the
     * defaults are written to the DB
     * 
     * @throws WebCenterRemoteException
     *             when failed to initialize data (e.g. because failed to load
     *             from DB)
     */
    private void loadCrawlConfig() throws WebCenterRemoteException {
        IndexCrawlConfig dbConfig = new IndexCrawlConfig();
        // When nothing is stored yet, the defaults are written and merged with what saveLocal
        // returns. A failed write is only logged, and the in-memory defaults are still used.
        if (!defaultBean.loadLocal(dbConfig)) {
            try {
                log.log(Level.WARNING, "will initialize the DB with (new) crawl config keys");
                dbConfig.putAll(defaultBean.saveLocal(dbConfig));
                log.log(Level.INFO, "Written settings to DB");
            } catch (Exception e) {
                log.log(Level.SEVERE, "Oj, tried to write ", e);
            }
        }
        // crawlConfig is only replaced once loading is done, so it never holds a half-filled
        // config.
        this.crawlConfig = dbConfig;
    }

    /**
     * will asynchronously initiate a recrawl of the specified information
     * types (only if crawling is enabled)
     * 
     * @param informationToRecrawl
     *            the specific indexes to rebuild
     * @throws WebCenterRemoteException
     */
    @Lock(LockType.WRITE)
    public void forceRecrawl(final String userIdentity, Set<CrawlInformationTypeEnum> informationToRecrawl) {
        exceptionInit();
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            asyncIndexInitRebuildIfRequired(informationToRecrawl);
        } catch (Exception e) {
            log.log(Level.SEVERE, "something went wrong while triggering a force recrawl", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * will asynchronously initiate a partial recrawl of the specified ids
     * (only if crawling is enabled)
     * 
     * @param index
     *            the specific information type to rebuild
     * @param destroyIndex
     *            whether to delete all entries (expensive) in the index before
     *            the contained id's are selectively recrawled
     * @param cleanQueue
     *            whether the work queue of the processor should be cleared
     *            before executing this rebuild (useful if items are stacking up
     *            in the queue)
     * @param idsToIndex
     *            the ids to index
     * @throws WebCenterRemoteException
     */
    @Lock(LockType.WRITE)
    public void doSelectiveRecrawlByIds(final String userIdentity, final CrawlInformationTypeEnum index,
                    final boolean cleanQueue, final boolean destroyIndex,
                    List<String> idsToIndex) {
        // Here filterModified is false and filterIds is true. In doSelectiveRecrawlImpl
        // filterModified takes precedence over filterIds, and with both false everything is
        // recrawled.
        doSelectiveRecrawlImpl(userIdentity, index, false, true, cleanQueue, destroyIndex, 0, 0, false, idsToIndex);
    }

    /**
     * will asynchronously initiate a partial recrawl of items modified within
     * the specified window (only if crawling is enabled)
     * 
     * @param index
     *            the specific information type to rebuild
     * @param destroyIndex
     *            whether to delete all entries (expensive) in the index before
     *            the contained id's are selectively recrawled
     * @param cleanQueue
     *            whether the work queue of the processor should be cleared
     *            before executing this rebuild (useful if items are stacking up
     *            in the queue)
     * @param modifiedStart
     *            starting point of the indexing window
     * @param modifiedEnd
     *            ending point of the indexing window
     * @param modifiedDeleted
     *            whether to also crawl deleted items that fall inside this
     *            modification window
     * @throws WebCenterRemoteException
     */
    @Lock(LockType.WRITE)
    public void doSelectiveRecrawlByModified(final String userIdentity, final CrawlInformationTypeEnum index,
                    final boolean cleanQueue, final boolean destroyIndex,
                    final long modifiedStart, final long modifiedEnd, final boolean modifiedDeleted) {
        doSelectiveRecrawlImpl(userIdentity, index, true, false, cleanQueue, destroyIndex, modifiedStart, modifiedEnd,
                        modifiedDeleted, null);
    }

    /**
     * will asynchronously initiate a partial recrawl on everything matching
     * the specified data index (only if crawling is enabled)
     * 
     * @param index
     *            the specific information type to rebuild
     * @param destroyIndex
     *            whether to delete all entries (expensive) in the index before
     *            the contained id's are selectively recrawled
     * @param cleanQueue
     *            whether the work queue of the processor should be cleared
     *            before executing this rebuild (useful if items are stacking up
     *            in the queue)
     */
    @Lock(LockType.WRITE)
    public void doSelectiveRecrawlEverything(final String userIdentity, final CrawlInformationTypeEnum index,
                    final boolean cleanQueue, final boolean destroyIndex) {
        doSelectiveRecrawlImpl(userIdentity, index, false, false, cleanQueue, destroyIndex, 0, 0, false, null);
    }

    /**
     * see the public selective recrawl methods for details
     * 
     * @param filterModified
     *            if true only items whose modification time falls within
     *            modifiedStart and modifiedEnd are recrawled
     * @param filterIds
     *            if true only the ids in idsToIndex are recrawled
     */
    private void doSelectiveRecrawlImpl(final String userIdentity, final CrawlInformationTypeEnum index,
                    final boolean filterModified, final boolean filterIds,
                    final boolean cleanQueue, final boolean destroyIndex,
                    final long modifiedStart, final long modifiedEnd, final boolean modifiedIncludeDeleted,
                    final List<String> idsToIndex) {
        exceptionInit();
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);

            // make duplicate of crawl config for safe async handling and make
            // async call for crawl
            final IndexCrawlConfig crawlConfig = new IndexCrawlConfig(this.crawlConfig);

            // execute processing of crawl in worker thread
            cp.asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {

                @Override
                public Object exec(AppContext ctx) throws Exception {
                    // Fair write lock: selective recrawls and index re-inits run one at a time, in
                    // arrival order.
                    indexInitGuard.writeLock().lock();
                    try {
                        // With crawling disabled nothing happens, and the caller is not told.
                        if (crawlConfig.isEnabled()) {
                            IndexCrawlDispatchMgr indexCrawlDispatchMgr = IndexCrawlDispatchMgr.getInstance();

                            Set<String> allIndexNames = indexCrawlDispatchMgr.getAllIndexNames();
                            for (String name : allIndexNames) {
                                IndexCrawlMgr indexCrawlMgr = indexCrawlDispatchMgr.getIndexCrawlMgr(name);

                                // Only index managers that hold the requested information type are
                                // touched.
                                if (!indexCrawlMgr.getInformationTypes().contains(index)) {
                                    continue;
                                }

                                if (filterModified) {
                                    indexCrawlMgr.selectiveRecrawlModified(cleanQueue, destroyIndex, modifiedStart,
                                                    modifiedEnd, modifiedIncludeDeleted);
                                } else if (filterIds) {
                                    indexCrawlMgr.selectiveRecrawlIds(cleanQueue, destroyIndex, idsToIndex);
                                } else {
                                    indexCrawlMgr.selectiveRecrawlEverything(cleanQueue, destroyIndex);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The caller has already returned by now, so worker failures are only
                        // logged.
                        log.log(Level.SEVERE, "exception when executing selective rebuild", e);
                    } finally {
                        indexInitGuard.writeLock().unlock();
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            log.log(Level.SEVERE, "something went wrong while triggering a selective recrawl", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * will save/persist the specified config and update all crawl
     * settings+listeners (blocking until all listeners are done to apply
     * changes)
     * 
     * @throws WebCenterRemoteException
     *             when failed write configuration data
     */
    @Lock(LockType.WRITE)
    public void saveSettings(final String userIdentity, final IndexCrawlConfig newSettings) throws WebCenterRemoteException {
        exceptionInit();

        // Identical settings skip the DB write, the listener notifications and the index re-init.
        if (crawlConfig.equals(newSettings)) {
            // optimization: skip write and notifications completely if values
            // are identical
            return;
        }

        // The recrawl set is computed from the difference between the old and new settings, before
        // crawlConfig is overwritten.
        Set<CrawlInformationTypeEnum> thingsToRecrawl = new HashSet<CrawlInformationTypeEnum>();

        // set or unset re-build indexes from scratch on startup
        if (crawlConfig.isRebuildIndex() != newSettings.isRebuildIndex()
                        || crawlConfig.isEnabled() != newSettings.isEnabled()) {
            if (newSettings.isRebuildIndex()) {
                // rebuild all
                Collections.addAll(thingsToRecrawl, CrawlInformationTypeEnum.values());
            }
        }

        // setting in relation to document revisions
        if (crawlConfig.isIndexRevisions() != newSettings.isIndexRevisions() || crawlConfig.isIndexDeepDocumentReferences() != newSettings.isIndexDeepDocumentReferences()) {
            // recrawl docversions
            thingsToRecrawl.add(CrawlInformationTypeEnum.DOCVERSIONS);
        }

        // setting in relation to workflow tasks
        if (crawlConfig.isIndexWorkflowTasks() != newSettings.isIndexWorkflowTasks()) {
            // recrawl tasks
            thingsToRecrawl.add(CrawlInformationTypeEnum.TASKS);
        }

        try {
            _setupUtil.setupWebCenterContext();
            // check validity
            EjbSetup.validateAdministrator(userIdentity);

            // now write the config to the DB
            crawlConfig.putAll(defaultBean.saveLocal(newSettings));

            // notify all interested parties now that the settings are set
            for (CrawlConfigListener listener : crawlConfigListeners.keySet()) {
                try {
                    // pass a safe clone
                    listener.newCrawlConfig(new IndexCrawlConfig(crawlConfig));
                } catch (RuntimeException e) {
                    log.log(Level.SEVERE, "mail config listnere threw exception upon set", e);
                }
            }
            // now re-init index (async) with or without rebuild based on config
            asyncIndexInitRebuildIfRequired(thingsToRecrawl);
        } catch (Exception e) {
            log.log(Level.SEVERE, "something went wrong while saving new settings", e);
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * init routine called when the EJB container starts instantiating the
     * object (and registers thus with the "threaded crawl loader"); failures
     * are logged
     */
    @PostConstruct
    private void init() {
        try {
            // the registration is done for the search engine
            ThreadedCrawlLoader.registerQueenMom(myQueen);
            ThreadedProjectUpdater.registerQueenMom(myQueen);
            SearchEngineLucene.getInstance().init(myQueen);
            // Single-thread executor whose backlog is bounded by CPU_QUEUE_SIZE per that
            // constant's doc.
            loadQueueExec = AsyncHelper.getHelper()
                            .getNamedExecutorService("index-loadQueue", 1,
                                            true, CPU_QUEUE_SIZE, true);

            // Init failures are only logged, so the bean is still created, and exceptionInit
            // retries on the next public call.
            exceptionInit();

        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Failed to init for unknow reasons", e);
        }
    }
    
    
    /**
     * lazy init on first call: loads the crawl config and initialises the
     * indexes
     */
    private void exceptionInit() {
        if (!inited) {
            synchronized (INIT_GUARD) {
                if (!inited) {
                    try {
                        // load the crawl config from DB
                        _setupUtil.setupEnvironment();
                        _setupUtil.setupWebCenterContext();
                        loadCrawlConfig();
                        Set<CrawlInformationTypeEnum> thingsToRecrawl = new HashSet<CrawlInformationTypeEnum>();
                        // With the rebuild flag set, every index is fully rebuilt at startup.
                        if (crawlConfig.isRebuildIndex()) {
                            Collections.addAll(thingsToRecrawl, CrawlInformationTypeEnum.values());
                        }
                        asyncIndexInitRebuildIfRequired(thingsToRecrawl);
                        inited = true;
                    } catch (Exception e) {
                        String m = "Failed to init for unknow reasons";
                        log.log(Level.SEVERE, m, e);
                        // Public methods see init failure as this RuntimeException.
                        throw new RuntimeException(m, e);
                    } finally {
                        _setupUtil.releaseConnections();
                    }
                }
            }
        }
    }

    /**
     * will asynchronously re-set-up the index, with a full rebuild for indexes
     * containing one of the specified information types (and inits crawl)
     * 
     * @throws Exception
     *             when creation of the index failed (usually because of
     *             database issues)
     * @throws IOException
     *             when index access issues
     */
    private void asyncIndexInitRebuildIfRequired(final Set<CrawlInformationTypeEnum> forceRebuildTypes) throws IOException, Exception {
        // make a safe copy of the crawl config before handing it to the
        // worker thread
        final IndexCrawlConfig crawlConfig = new IndexCrawlConfig(this.crawlConfig);

        // execute processing of crawl in worker thread
        cp.asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {
            @Override
            public Object exec(AppContext ctx) throws Exception {
                indexInitGuard.writeLock().lock();
                try {
                    if (crawlConfig.isEnabled()) {
                        IndexCrawlDispatchMgr indexCrawlDispatchMgr = IndexCrawlDispatchMgr.getInstance();
                        // Only this path calls init on the dispatch manager. The selective recrawl
                        // path uses it as already set up.
                        indexCrawlDispatchMgr.init(ctx);
                        
                        Set<String> allIndexNames = indexCrawlDispatchMgr.getAllIndexNames();
                        for (String name : allIndexNames) {
                            IndexCrawlMgr indexCrawlMgr = indexCrawlDispatchMgr.getIndexCrawlMgr(name);
                            
                            // always init with full rebuild if one of the
                            // requested information types is requested to be
                            // completely recrawled
                            boolean needsFullRebuild = false;
                            List<CrawlInformationTypeEnum> informationTypes = indexCrawlMgr.getInformationTypes();
    
                            for (CrawlInformationTypeEnum searchInformationTypeEnum : informationTypes) {
                                // An index is fully rebuilt if any one of its information types is
                                // in the requested set.
                                if (forceRebuildTypes.contains(searchInformationTypeEnum)) {
                                    needsFullRebuild = true;
                                    break;
                                }
                            }
                            
                            // Indexes with no overlap are still opened, but with needsFullRebuild
                            // false.
                            indexCrawlMgr.initOpen(needsFullRebuild);
                        }                             
                    }
                } catch (Exception e) {
                    log.log(Level.SEVERE, "exception when executing rebuild", e);
                } finally {
                    indexInitGuard.writeLock().unlock();
                }

                return null;
            }
        });
    }

    /**
     * returns [process busy, last activity time (null if none), number of
     * waiting tasks including those in the load queue]
     */
    public Triplet<Boolean, Long, Long> getState() {
        long lastActivity = myQueen.lastActivity();
        Long activity;

        // Long.MIN_VALUE means there has been no activity yet, and it is reported as null.
        if (lastActivity == Long.MIN_VALUE) {
            activity = null;
        } else {
            activity = lastActivity;
        }

        long waitingTasks = myQueen.waitingTasks();

        // Tasks in the load queue are counted only when the executor is a ThreadPoolExecutor.
        if (loadQueueExec instanceof ThreadPoolExecutor) {
            waitingTasks += ((ThreadPoolExecutor) loadQueueExec).getQueue().size();
        }

        return new Triplet<Boolean, Long, Long>(myQueen.busy(), activity, waitingTasks);
    }

    @PreDestroy
    private void unInit() {
        if (loadQueueExec != null) {
            // shutdownNow drops any tasks still queued.
            loadQueueExec.shutdownNow();
        }
    }

    public void asyncIndexLoadQueue(Runnable task) {
        // This requires init to have created loadQueueExec.
        loadQueueExec.execute(task);
    }

    /**
     * never call this method unless within the EJB Container; basic method that
     * wraps a call to the CrawlSingleton bean
     * 
     * @return true in case document versions are being required for indexing
     */
    public static boolean getDoIndexRevisions() {
        // Each call looks up the bean and copies the whole config.
        IndexCrawlConfig crawlConfig = LocalBeanFinder.find(CrawlSingleton.class).getCurrentSetting();
        return crawlConfig.isIndexRevisions();
    }

    /**
     * see {@link #getDoIndexRevisions()}
     * 
     * @return whether to extract and index the workflow tasks as well
     */
    public static boolean getDoIndexWorkflowTasks() {
        IndexCrawlConfig crawlConfig = LocalBeanFinder.find(CrawlSingleton.class).getCurrentSetting();
        return crawlConfig.isIndexWorkflowTasks();
    }

    /**
     * basic method that wraps a call to the CrawlSingleton bean
     * 
     * @return true in case document references shall be resolved and used when
     *         indexing project attachments
     */
    public static boolean getDoIndexDeepDocumentReferences() {
        IndexCrawlConfig crawlConfig = LocalBeanFinder.find(CrawlSingleton.class).getCurrentSetting();
        return crawlConfig.isIndexDeepDocumentReferences();
    }

}
