package com.dorviza.webcenter.renderfw.engine.api;

import java.io.IOException;

/**
 * One search index.
 */
public interface SearchEngineIndex {

    /** Opens the index for writing; an open index stays as it is. */
    void open() throws IOException;

    /** Stores the item's document under the id, in place of the one stored; null removes it. */
    void update(String typedId, IndexableItem item) throws InterruptedException;

    /** Commits what was written and closes the index; a closed index stays closed. */
    void close();

    /** Commits what was written so far. */
    void kick() throws InterruptedException;

    /** Empties the index. */
    void recreate() throws IOException;
}
