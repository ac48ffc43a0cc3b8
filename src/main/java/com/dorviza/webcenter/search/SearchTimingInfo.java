/*
 * Sums elapsed wall-clock time per step name between startTimer and stopTimer calls.
 */
package com.dorviza.webcenter.search;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How long the named steps of a search took, in milliseconds; a step run several times adds up.
 */
public class SearchTimingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Start times of running timers; a second start before the stop replaces the first start time.
     */
    private final Map<String, Long> started = new HashMap<>();
    /**
     * Totals, in the order in which each name first stopped.
     */
    private final Map<String, Long> durations = new LinkedHashMap<>();

    public void startTimer(String name) {
        started.put(name, System.currentTimeMillis());
    }

    public void stopTimer(String name) {
        Long start = started.remove(name);
        // A stop without a start is ignored. Stopping removes the start, so a second stop adds
        // nothing. Runs of 40 and 25 ms under one name total 65.
        if (start != null) {
            durations.merge(name, System.currentTimeMillis() - start, Long::sum);
        }
    }
}
