package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;

import javax.naming.NamingException;

import static org.junit.Assert.assertEquals;

/**
 * The engine's part in the node tests: its bean, a node with its token's files.
 */
final class WFNodes {

    private WFNodes() {
    }

    static WF_TEngine engine(TestServer server) throws NamingException {
        return server.bean("WF_TEngine", WF_TEngine.class);
    }

    /** Gives the node a token holding the files, each named by its id. */
    static <T extends WFEngineAbstractTaskExecuter> T node(T node, String... files) {
        WFEngineTokenData data = new WFEngineTokenData();
        for (String file : files) {
            data.addFile(file, file + ".pdf");
        }
        node.setTokenData(data);
        return node;
    }

    /** Asserts that the run ended on the error port with the key. */
    static void assertError(String langKey, WF_TTaskExecution task) {
        WFEngineTokenData out = (WFEngineTokenData) task.getOutData().get("@AnyError@").get(0);
        assertEquals(langKey, out.getErrors().lastElement().getRight());
    }
}
