package com.dorviza.wf.eng;

import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Collection;
import java.util.Map;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Stand-in for the part of the workflow engine (a host program, see WF_TTaskExecution) that runs
 * the task nodes inside the server: it hands a node the call's context and calls it when a token
 * arrives, when a trigger fires and at the server's start. A transparent node's token then moves on
 * to the ok output; a node's failure puts the token, with the failure's key, on the error port.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "WF_TEngine")
@LocalBean
public class WF_TEngine {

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
            }
        });
    }
}
