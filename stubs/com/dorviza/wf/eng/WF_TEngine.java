package com.dorviza.wf.eng;

import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Stand-in for the part of the workflow engine (a host program, see WF_TTaskExecution) that runs
 * the task nodes inside the server: it hands a node the call's context and calls it when a token
 * arrives, when a trigger fires and at the server's start. A transparent node's token then moves on
 * to the ok output; a node's failure puts the token, with the failure's key, on the error port. It
 * keeps the tasks that wait on their triggers, so that a date trigger (WFEngineBean) reaches its
 * task, and cancels a workflow or forces a node's output as the user asks.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "WF_TEngine")
@LocalBean
public class WF_TEngine {

    /** The tasks whose token has not been consumed, with their nodes. */
    private static final Map<WF_TTaskExecution, WFEngineAbstractTaskExecuter> TASKS = new ConcurrentHashMap<>();

    private interface Call {
        void run() throws Exception;
    }

    public void execute(WFEngineAbstractTaskExecuter node, WF_TTaskExecution task) {
        run(node, task, () -> {
            node.Execute(task);
            if (node.isTransparent()) {
                task.addOutData(WFEngineConstants.sOutputOk, node.getTokenData());
                task.getWFToken().setConsumed();
            }
        });
    }

    public void fireTrigger(WFEngineAbstractTaskExecuter node, WF_TTaskExecution task, String trigger, Object data) {
        run(node, task, () -> node.handleTrigger(task, trigger, data));
    }

    /**
     * Fires the trigger into the task that waits for it, once the task's current call has ended;
     * nothing when none waits for it.
     */
    public void fireTrigger(String trigger, Object data) {
        TASKS.forEach((task, node) -> {
            if (Arrays.asList(task.getActTriggers()).contains(trigger)) {
                fireTrigger(node, task, trigger, data);
            }
        });
    }

    /** Cancels the task's workflow: the node lets go of its token and triggers. */
    public void cancel(WFEngineAbstractTaskExecuter node, WF_TTaskExecution task) {
        List<String> triggers = Arrays.asList(task.getActTriggers());
        run(node, task, () -> node.handleCancel(task, triggers));
    }

    /** Forces the waiting node onto the output. */
    public void forceOutput(WFEngineAbstractTaskExecuter node, WF_TTaskExecution task, String trigger, String output) {
        run(node, task, () -> node.handleForceOutput(task, trigger, output));
    }

    public void boot(WFEngineAbstractTaskExecuter node, WF_TTaskExecution task) {
        run(node, task, () -> node.handleBootTrigger(task));
    }

    /** @return the parameter values the node runs with, checked as the editor saves them */
    public Map<String, Object> checkParameters(WFEngineAbstractTaskExecuter node, Map<String, Object> values, WF_TIteratorLogger logger) {
        return new EjbSetup().withContext(ctx -> {
            node.setWebCenterContext(ctx);
            return node.checkParameters(values, logger);
        });
    }

    /** @return the smart names the node offers, as the engine's editor reads them */
    public Map<String, Collection<WFEngineCustomSmartnameWrapper>> getParameterCustomSmartnames(WFEngineAbstractTaskExecuter node) {
        return node.getParameterCustomSmartnames();
    }

    private void run(WFEngineAbstractTaskExecuter node, WF_TTaskExecution task, Call call) {
        TASKS.put(task, node);
        synchronized (task) {
            new EjbSetup().withContextNoReturn(ctx -> {
                node.setWebCenterContext(ctx);
                try {
                    call.run();
                } catch (WFEngineNodeExecutionException e) {
                    WFEngineTokenData out = new WFEngineTokenData(node.getTokenData());
                    out.addError(99, e.getMessage());
                    task.addOutData(WFEngineConstants.sOutputAnyError, out);
                    task.getWFToken().setConsumed();
                } finally {
                    node.setWebCenterContext(null);
                    if (task.getWFToken().isConsumed()) {
                        TASKS.remove(task);
                    }
                }
            });
        }
    }
}
