package com.dorviza.wf.eng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the workflow engine's execution of one task node (the engine is a host program this
 * server's nodes are loaded into, and is not part of it). It holds what the nodes use: the node's
 * parameter values, the token that waits on the node, the data the node puts on its outputs and
 * the triggers the node waits for.
 */
public class WF_TTaskExecution {

    private final WF_TToken token;
    private final Map<String, Object> parameters = new HashMap<>();
    private final Map<String, List<Object>> outData = new LinkedHashMap<>();
    private final Set<String> triggers = new LinkedHashSet<>();

    public WF_TTaskExecution(String wfID) {
        token = new WF_TToken(wfID);
    }

    public WF_TToken getWFToken() {
        return token;
    }

    /** @return the node's parameter values by key */
    public Map<String, Object> getParameters() {
        return parameters;
    }

    /** Puts the data on the output; the engine hands it to the nodes connected there. */
    public void addOutData(String outputKey, Object data) {
        outData.computeIfAbsent(outputKey, k -> new ArrayList<>()).add(data);
    }

    /** @return what was put on each output, in order */
    public Map<String, List<Object>> getOutData() {
        return outData;
    }

    /** Makes the task wait for the trigger. */
    public void addDepTrigger(String trigger) {
        triggers.add(trigger);
    }

    public void removeDepTrigger(String trigger) {
        triggers.remove(trigger);
    }

    /** @return the triggers the task waits for */
    public String[] getActTriggers() {
        return triggers.toArray(new String[0]);
    }
}
