package com.dorviza.wf.iterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the workflow engine's iteration logger (the engine is a host program, see
 * WF_TTaskExecution): collects the problems found while a node's parameters are checked.
 */
public class WF_TIteratorLogger {

    private final List<String> problems = new ArrayList<>();

    public void logProblem(String parameterName, String message) {
        problems.add(parameterName + ": " + message);
    }

    public List<String> getProblems() {
        return problems;
    }
}
