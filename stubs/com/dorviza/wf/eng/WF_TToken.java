package com.dorviza.wf.eng;

/**
 * Stand-in for the workflow engine's token (see WF_TTaskExecution): the run of one workflow that
 * waits on a node until the node consumes it.
 */
public class WF_TToken {

    private final String wfID;
    private boolean consumed;

    public WF_TToken(String wfID) {
        this.wfID = wfID;
    }

    public String getWFID() {
        return wfID;
    }

    /** The node is done with the token: the engine moves it on and stops waiting. */
    public void setConsumed() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
