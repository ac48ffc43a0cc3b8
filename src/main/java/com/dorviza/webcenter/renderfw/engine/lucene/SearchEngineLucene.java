/*
 * A single shared engine hands out one LuceneIndex per name, each backed by its own folder under
 * the configured index directory. An index is created on its first request. open creates the
 * writer that update writes through, so an index must be opened before update. kick commits and
 * keeps the writer, close commits by closing and drops the writer, and recreate empties the index
 * whether it is open or closed. Every index method is synchronized on its index, so calls from
 * several threads never interleave on one writer.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;

/**
 * The search indexes, in Apache Lucene: one folder per index name in the data root's index folder.
 */
public final class SearchEngineLucene {

    private static final Logger log = LogMgr.getLogger(SearchEngineLucene.class);

    /** The field that holds the key of each document. */
    public static final String ID_FIELD = "$id";

    /**
     * Eagerly created singleton, which getInstance always returns.
     */
    private static final SearchEngineLucene instance = new SearchEngineLucene();

    /**
     * Guarded by the engine's lock in getSearchEngineIndex, so each name maps to exactly one
     * LuceneIndex.
     */
    private final Map<String, LuceneIndex> indexes = new HashMap<>();

    public static SearchEngineLucene getInstance() {
        return instance;
    }

    /**
     * Creates the index folder; the engine writes on its callers' threads, so it has no workers to
     * report to the queen.
     */
    public void init(QueenBee queen) {
        // mkdirs returns false both on failure and when the folder already exists, and isDirectory
        // tells the two cases apart. A failure is only logged, and init does not throw.
        if (!AppConfig.getInstance().getSearchIndexDir().mkdirs() && !AppConfig.getInstance().getSearchIndexDir().isDirectory()) {
            log.severe("Cannot create the index folder " + AppConfig.getInstance().getSearchIndexDir());
        }
    }

    /** @return the index of the name, the same for each call */
    public synchronized SearchEngineIndex getSearchEngineIndex(String name) throws IOException {
        LuceneIndex index = indexes.get(name);
        if (index == null) {
            // This only records the path; no folder or writer is made until open or recreate.
            index = new LuceneIndex(new File(AppConfig.getInstance().getSearchIndexDir(), name));
            indexes.put(name, index);
        }
        return index;
    }

    private static final class LuceneIndex implements SearchEngineIndex {

        private final File folder;
        /**
         * Null while closed. open sets it and close sets it back to null.
         */
        private IndexWriter writer;

        LuceneIndex(File folder) {
            this.folder = folder;
        }

        /**
         * Each call opens the folder and a new writer with the standard analyzer. The caller owns
         * that writer and must close it.
         */
        private IndexWriter writer(IndexWriterConfig.OpenMode mode) throws IOException {
            return new IndexWriter(FSDirectory.open(folder.toPath()),
                    new IndexWriterConfig(new StandardAnalyzer()).setOpenMode(mode));
        }

        @Override
        public synchronized void open() throws IOException {
            if (writer == null) {
                // a missing index fails to open, so that its manager rebuilds it
                writer = writer(IndexWriterConfig.OpenMode.APPEND);
            }
        }

        @Override
        public synchronized void update(String typedId, IndexableItem item) throws InterruptedException {
            try {
                // A null item deletes every document whose id term matches, and an unknown id
                // deletes nothing.
                if (item == null) {
                    writer.deleteDocuments(new Term(ID_FIELD, typedId));
                } else {
                    // updateDocument replaces all documents holding this term with the new one.
                    // Later updates and deletes find it only if the document carries typedId in
                    // ID_FIELD as one untokenized term.
                    writer.updateDocument(new Term(ID_FIELD, typedId), item.getDocument());
                }
            } catch (IOException e) {
                // The exception is wrapped as unchecked so that the interface only needs to
                // declare InterruptedException.
                throw new IllegalStateException("Cannot write " + typedId + " to " + folder, e);
            }
        }

        @Override
        public synchronized void close() {
            // This guard makes a repeated close do nothing.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    log.log(Level.SEVERE, "Cannot close the index " + folder, e);
                }
                // Cleared even when close failed, so the index counts as closed and the next open
                // makes a new writer.
                writer = null;
            }
        }

        @Override
        public synchronized void kick() throws InterruptedException {
            if (writer != null) {
                try {
                    // A commit on a closed index does nothing.
                    writer.commit();
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot commit the index " + folder, e);
                }
            }
        }

        @Override
        public synchronized void recreate() throws IOException {
            // Open: everything is deleted through the live writer and committed, and the writer
            // stays usable for further updates.
            if (writer != null) {
                writer.deleteAll();
                writer.commit();
            } else {
                // Closed: CREATE mode replaces any index in the folder with an empty one, and the
                // writer is closed at once. This also makes an index exist, so a later APPEND open
                // succeeds on a folder that had none.
                writer(IndexWriterConfig.OpenMode.CREATE).close();
            }
        }
    }
}
