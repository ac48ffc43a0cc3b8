/*
 * Records that a workflow waits on a trigger until a time. The workflow and trigger ids are fixed
 * at construction, while the time can change and is written by WFEngineWaitDB.update. loaded tells
 * a wait read from its row apart from the placeholder findByTriggerID returns when there is none.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A workflow node's wait on a trigger until a time, kept so that the wait survives a restart.
 */
public class WFEngineWait implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String wfID;
    private final String triggerID;
    private Timestamp waitUntil;
    private boolean loaded;

    public WFEngineWait(String wfID, String triggerID, Timestamp waitUntil) {
        this.wfID = wfID;
        this.triggerID = triggerID;
        this.waitUntil = waitUntil;
    }

    public String getWfID() {
        return wfID;
    }

    public String getTriggerID() {
        return triggerID;
    }

    public Timestamp getWaitUntil() {
        return waitUntil;
    }

    public void setWaitUntil(Timestamp waitUntil) {
        this.waitUntil = waitUntil;
    }

    /** @return whether it was read from its row */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Package-private and one-way: only WFEngineWaitDB marks a wait as read.
     */
    void setLoaded() {
        loaded = true;
    }
}
