/*
 * Holds a thread's id, context kind, context object id and owner. The package-private load sets
 * all of them together and sets the loaded flag, so a fresh instance reads as not loaded with
 * every field null.
 */
package com.dorviza.webcenter.discussions;

import java.io.Serializable;

/**
 * A discussion thread, started by its owner in the context of a project, a document, a task or
 * none (global); events carry it as it is.
 */
public class DiscussionThread implements Serializable {

    private static final long serialVersionUID = 1L;

    /** What a thread is about. */
    public enum ThreadContextType {
        PROJECT, DOCUMENT, TASK, GLOBAL
    }

    private String objectID;
    private ThreadContextType threadContextType;
    private String contextObjID;
    private String ownerID;
    /**
     * Stays false until load runs; DiscussionThreadDB leaves it false when the id has no row,
     * which is how callers tell a thread is missing.
     */
    private boolean loaded;

    public String getObjectID() {
        return objectID;
    }

    public ThreadContextType getThreadContextType() {
        return threadContextType;
    }

    /** @return the id of the project, document or task; null for a global thread */
    public String getContextObjID() {
        return contextObjID;
    }

    String getOwnerID() {
        return ownerID;
    }

    public boolean isLoaded() {
        return loaded;
    }

    void load(String objectID, ThreadContextType threadContextType, String contextObjID, String ownerID) {
        this.objectID = objectID;
        this.threadContextType = threadContextType;
        this.contextObjID = contextObjID;
        this.ownerID = ownerID;
        this.loaded = true;
    }
}
