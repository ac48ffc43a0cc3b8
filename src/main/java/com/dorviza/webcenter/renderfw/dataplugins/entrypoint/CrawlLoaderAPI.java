package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry point into the API for Index Crawl loading methods.
 *
 */
public final class CrawlLoaderAPI {
  
  /**
   * Returns null when the plugin for this type has no crawl loader, so callers must check. An
   * unknown type makes DataPluginFactory.get throw IllegalArgumentException, which is not caught
   * here.
   */
  public static CrawlLoaderAPI create(CrawlInformationTypeEnum type) {
    DataPlugin<?> dataPlugin = DataPluginFactory.get(type);
    DPCrawlLoader loader = dataPlugin.makeCrawlLoader();
    if(loader != null) {
      return new CrawlLoaderAPI(type, loader); 
    }
    return null;
  }
  
  // -------- Definitions --------

  /**
   * Callbacks object used by the API to callback in order to handle various events.
   */
  public interface LoadCallbacks {
    /**
     * Publish a loaded data object to the callbacks.
     * 
     * @param id
     * @param data
     * @throws InterruptedException if the threads has received a stop request
     */
    void publish(String id, IndexableItem data) throws InterruptedException;
    
    /**
     * @return whether or not we want to stop as soon as possible.
     */
    boolean getShouldStop();
  }
  

  // -------- Public Methods --------

  /**
   * Loads and returns some data needed for the given batch of ids.
   * 
   * @return the ids to retry because the database was not accessible, or null
   * @throws InterruptedException 
   */
  public Collection<String> load(AppContext ctx, Collection<String> ids, LoadCallbacks callbacks)
      throws InterruptedException 
  {
    return loadImplWithDbFallback(ctx, ids, callbacks);
  }
  
  /**
   * Get ids that we want to reindex.
   * @param ctx
   * @throws Exception on fatal error.
   */
  public Collection<String> getIdsToReindex(AppContext ctx) throws Exception
  {
    try {
      return loader.getIdsToReindex(type, ctx);
    } catch(Exception e) {
      log.log(Level.SEVERE, "Failed to get ids to re-index for index type " + type.toString() + ".", e);
      throw e;
    }
  }

  /**
   * Get ids that we want to reindex for a partial re-indexing.
   * @param ctx
   * @throws Exception on fatal error.
   */
  public Collection<String> getIdsToReindexModified(AppContext ctx,
                                                    long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted)
  throws Exception {
    try {
        return loader.getIdsToReindexModified(type, ctx, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
    } catch(Exception e) {
        log.log(Level.SEVERE, "Failed to get ids to a partial re-index for index type " + type.toString() + ".", e);
        throw e;
    }
  }

  // -------- Constants --------

  public static final Logger log = LogMgr.getLogger(CrawlLoaderAPI.class);

  /**
   * This defines the number of times the loading attempt is re-tried when it fails due to a DB or
   * other intermittent (non-fatal) error.
   */
  private static final int DATALOADING_RETRIES = 1;
  
  // -------- Fields --------

  private final CrawlInformationTypeEnum type;
  private final DPCrawlLoader loader;
  
  
  // -------- Constructors --------
  
  private CrawlLoaderAPI(CrawlInformationTypeEnum type, DPCrawlLoader loader) {
    this.type = type;
    this.loader = loader;
  }
  
  // -------- Private Methods --------
  
  /**
   * Load the data needed to index each of the given ids and publish it to the callbacks.
   * 
   * @param ctx
   * @param ids
   * @return the ids to retry because the database was not accessible, or null.
   * @throws InterruptedException 
   */
  private Collection<String> loadImplWithDbFallback(AppContext ctx, Collection<String> ids, LoadCallbacks callbacks)
      throws InterruptedException
  {
    boolean connectionok = true;

    try {
      // startBatch sits inside the try, so endBatch runs even if startBatch throws, on any early
      // return, and when an InterruptedException escapes.
      loader.startBatch(ids);
      Iterator<String> idsiter = ids.iterator();
      boolean first = true;
      while(idsiter.hasNext()) {
        String id = idsiter.next();

        // Stop processing.
        if(callbacks.getShouldStop()) {
          break;
        }
        connectionok = true;

        // Execute attempt + retries
        int failures = 0;
        // With DATALOADING_RETRIES at 1, an id gets at most two attempts. After a second failure
        // with a reachable database, the id is skipped and not retried.
        do {
          log.finest("entry");
          try {
            IndexableItem data = loader.loadDocumentData(type, ctx, id);
            callbacks.publish(id, data);
            failures = 0;
          } catch(InterruptedException e) {
            // Rethrown so that a stop request raised during publish ends the whole load at once.
            throw e;
          } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Index Crawler - Exception thrown while trying to load information needed to index.", e);
            failures += 1;
          } catch (Exception e) {
            log.log(Level.SEVERE, "Index Crawler - Exception thrown while trying to load information needed to index.", e);
            failures += 1;
          }

          if (failures > 0) {
            log.log(Level.WARNING, "Index Crawler - loading information failed (attempt " + failures + "/" + (1 + DATALOADING_RETRIES) + ") for " + id + ".");
            // Check DB connection
            try { 
              // The validation query only probes the connection, and its result is ignored. A
              // SQLException here treats the database as down, which ends the attempts for this
              // id.
              try(Statement stmt = ctx.getConnection().createStatement()) {
                try(ResultSet res = stmt.executeQuery(JBossDBConnectionWorkaround.getCheckValidConnectionSql())) {}
              }
            } catch (SQLException e) {
              log.log(Level.SEVERE, "Index Crawler - DB Connection check failed. Database is not accessible. Indexing will retry after 5 seconds.", e);
              Thread.sleep(5000);
              connectionok = false;
              break;
            }
          }

        } 
        while(failures > 0 && failures <= DATALOADING_RETRIES);
        
        if(!connectionok) {
          // If the very first id hit a dead database, the caller's own collection is returned
          // unchanged. Otherwise a new list holds the failing id and every id after it, since
          // earlier ids were already handled.
          if(first) {
            // We couldn't do anything. Go back to top to retry.
            return ids;
          } else {
            // We couldn't do (fully) anything. Go back to top to retry.
            List<String> toretry = new ArrayList<>();
            toretry.add(id);
            while(idsiter.hasNext()) {
              toretry.add(idsiter.next());
            }
            return toretry;
          }
        }
        first = false;
      }
      return null;
    } finally {
      loader.endBatch();
    }
  }
}
