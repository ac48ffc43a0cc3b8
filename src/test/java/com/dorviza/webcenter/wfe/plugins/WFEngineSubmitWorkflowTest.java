package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.jdf.ExportToJDF;
import com.dorviza.webcenter.jdf.JDFServerStandIn;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;

import org.cip4.jdflib.auto.JDFAutoQueueEntry.EnumQueueEntryStatus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WFEngineSubmitWorkflowTest {

    /**
     * Object ids of the two workflow connection rows that boot inserts; a task picks its server by
     * putting one of them in sw.workflowengine.
     */
    private static final String FAST = "00001_0000000801";
    private static final String SLOW = "00001_0000000802";

    private static TestServer server;
    private static WF_TEngine engine;
    private static JDFServerStandIn fast;
    private static JDFServerStandIn slow;
    private static HttpServer web;
    private static File jobs;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        engine = WFNodes.engine(server);
        jobs = Files.createTempDirectory(new File("target").toPath(), "jdf").toFile();
        fast = new JDFServerStandIn("127.0.0.1", 0, Collections.singleton("/swft/Proof"), 0, jobs);
        slow = new JDFServerStandIn("127.0.0.1", 0, Collections.singleton("/swft/Proof"), 600000, new File(jobs, "slow"));
        sql("INSERT INTO WEBCENTER.WC_WORKFLOW_CONNECTION (OBJECT_ID, NAME, URL) VALUES (?, 'Fast', ?)", FAST, fast.getURL());
        sql("INSERT INTO WEBCENTER.WC_WORKFLOW_CONNECTION (OBJECT_ID, NAME, URL) VALUES (?, 'Slow', ?)", SLOW, slow.getURL());
        // A one-second wait: the second test sleeps 2.5 seconds so that at least one wait runs out
        // and WAIT_UNTIL moves on.
        sql("INSERT INTO WEBCENTER.WC_PROFILE_DEFAULT (KEY_NAME, KEY_VALUE) VALUES ('WF_SUBMITWF_WAIT', '1')");
        File store = AppConfig.getInstance().getFileStoreDir();
        DocumentFixture.write(new File(store, "v602.png"), "front".getBytes("UTF-8"));
        // The first test expects the job's Back file to hold "back", so these bytes are what
        // reaches the server.
        DocumentFixture.write(new File(store, "v603.pdf"), "back".getBytes("UTF-8"));
        // the web application's JMF servlet: hands the server's answer to the task that waits for it
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/JMFServlet.wcr", exchange -> {
            // The query must start with "trigger=": the rest is the trigger id, and the request
            // body goes to fireTrigger as the answer. The -1 below sends the 200 with no body.
            engine.fireTrigger(exchange.getRequestURI().getQuery().substring("trigger=".length()), exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        web.start();
        System.setProperty(WFEngineAbstractTaskExecuter.WEB_URL_FOR_INTERNAL_USE_PROPERTY, "http://127.0.0.1:" + web.getAddress().getPort());
    }

    @AfterClass
    public static void stop() {
        // Shuts down in roughly the reverse of the order boot started things.
        web.stop(0);
        fast.close();
        slow.close();
        server.close();
    }

    /**
     * The last test feeds in an empty engine id or a null name here to reach the two error keys.
     */
    private static WF_TTaskExecution task(String wfEngine, String wfName) {
        WF_TTaskExecution task = new WF_TTaskExecution("wf1");
        task.getParameters().put("sw.workflowengine", wfEngine);
        task.getParameters().put("sw.workflowname", wfName);
        return task;
    }

    /**
     * The node holds FRONT and BACK, which is why a successful run reports two files. Its project
     * is the fixture's, whose name the order id resolves to.
     */
    private static WFEngineSubmitWorkflow node() {
        WFEngineSubmitWorkflow node = WFNodes.node(new WFEngineSubmitWorkflow(), DocumentFixture.FRONT, DocumentFixture.BACK);
        node.setCurrentProject(DocumentFixture.PROJECT, null);
        return node;
    }

    /**
     * Polls every 100 ms, up to 100 times (about ten seconds), until the token is consumed and the
     * port holds data. If that never happens, get(output) is null and the test ends with a
     * NullPointerException rather than an assertion.
     */
    private static WFEngineTokenData out(WF_TTaskExecution task, String output) throws Exception {
        // the answer comes on another thread: wait until the node is done with the token
        for (int i = 0; i < 100 && !(task.getWFToken().isConsumed() && task.getOutData().containsKey(output)); i++) {
            Thread.sleep(100);
        }
        return (WFEngineTokenData) task.getOutData().get(output).get(0);
    }

    /**
     * Reads the entry's queue status through ExportToJDF on a connection of its own, closed on
     * return.
     */
    private static EnumQueueEntryStatus status(String wfEngine, String entryID) throws Exception {
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            return ExportToJDF.getQueueEntryStatus(new AppContext(con), wfEngine, entryID);
        }
    }

    @Test
    public void launchesTheWorkflowAndEndsOnTheServersAnswer() throws Exception {
        WFEngineSubmitWorkflow node = node();
        WF_TTaskExecution task = task(FAST, "Proof");
        task.getParameters().put("sw.projectProperties", "true");
        task.getParameters().put("sw.documentProperties", "true");
        // the default order id: the project's name
        task.getParameters().put("sw.orderid", "<projname/>");
        engine.execute(node, task);
        WFEngineTokenData ok = out(task, "wfoutput.wfok");
        assertEquals(2, ok.getFiles().size());
        String entry = ok.getEntryID();
        // The job folder is named by the entry id that the ok output carries.
        String job = new String(Files.readAllBytes(new File(jobs, entry + "/job.jdf").toPath()), "UTF-8");
        assertTrue(job, job.contains("DescriptiveName=\"/swft/Proof\""));
        assertTrue(job, job.contains("JobID=\"Cereal box\""));
        assertTrue(job, job.contains("IDUsage=\"project.projectid\" IDValue=\"" + DocumentFixture.PROJECT + "\""));
        assertTrue(job, job.contains("IDUsage=\"document.versionid\" IDValue=\"" + DocumentFixture.FRONT + "\""));
        assertEquals("back", new String(Files.readAllBytes(new File(jobs, entry + "/Back").toPath()), "UTF-8"));
        // No wait row is left once the server's answer has ended the node.
        assertEquals(0L, query("SELECT COUNT(*) FROM WEBCENTER.WC_WFENGINE_WAIT"));

        // a workflow the server does not know: the failed output with the server's error
        WF_TTaskExecution unknown = task(FAST, "/other/Flow");
        engine.execute(node(), unknown);
        assertEquals("sw.noSuchTicket", out(unknown, "wfoutput.wffailed").getErrors().lastElement().getRight());
    }

    @Test
    public void pollsTheStatusOnTheTimerAndAbortsOnCancel() throws Exception {
        WFEngineSubmitWorkflow node = node();
        WF_TTaskExecution task = task(SLOW, "Proof");
        engine.execute(node, task);
        // the fast server may answer before execute returns; this one keeps the node waiting
        assertEquals("runningonae", node.getTokenData().getStatus());
        // The node's first active trigger keys its row in WC_WFENGINE_WAIT, and the WAIT_UNTIL
        // read here is compared after the wait has run out.
        String trigger = task.getActTriggers()[0];
        Timestamp first = (Timestamp) query("SELECT WAIT_UNTIL FROM WEBCENTER.WC_WFENGINE_WAIT WHERE TRIGGER_ID = ?", trigger);
        // the wait of one second runs out: the entry still runs, so the node waits again
        Thread.sleep(2500);
        assertTrue(((Timestamp) query("SELECT WAIT_UNTIL FROM WEBCENTER.WC_WFENGINE_WAIT WHERE TRIGGER_ID = ?", trigger)).after(first));
        // A still-running entry only re-arms the wait; it adds no output.
        assertTrue(task.getOutData().isEmpty());
        engine.cancel(node, task);
        assertEquals("wferror.wfcanceled", out(task, "@AnyError@").getErrors().lastElement().getRight());
        assertEquals(EnumQueueEntryStatus.Aborted, status(SLOW, node.getTokenData().getEntryID()));
        assertEquals(0L, query("SELECT COUNT(*) FROM WEBCENTER.WC_WFENGINE_WAIT"));

        // forced to the ok output: the entry is aborted too
        WFEngineSubmitWorkflow forced = node();
        WF_TTaskExecution forcedTask = task(SLOW, "Proof");
        engine.execute(forced, forcedTask);
        // The trigger passed is the one execute armed; the forced port wfoutput.ok comes out as
        // wfoutput.wfok.
        engine.forceOutput(forced, forcedTask, forcedTask.getActTriggers()[0], "wfoutput.ok");
        assertEquals(2, out(forcedTask, "wfoutput.wfok").getFiles().size());
        assertEquals(EnumQueueEntryStatus.Aborted, status(SLOW, forced.getTokenData().getEntryID()));
    }

    @Test
    public void anEntryTheServerLostEndsOnTheErrorOutputAfterTwoRounds() throws Exception {
        WFEngineSubmitWorkflow node = node();
        node.getTokenData().setEntryID("QE999");
        WF_TTaskExecution task = task(FAST, "Proof");
        // Registering t1 as a dependency lets fireTrigger run a status round without a real answer
        // from the server.
        task.addDepTrigger("t1");
        engine.fireTrigger(node, task, "t1", Boolean.TRUE);
        // First round: NOT_FOUND is recorded but nothing is output. Only the second round in a row
        // ends on wfoutput.error.
        assertEquals("NOT_FOUND", node.getTokenData().getEntryStatus());
        assertTrue(task.getOutData().isEmpty());
        engine.fireTrigger(node, task, "t1", Boolean.TRUE);
        assertEquals("wferror.wfentrynotfound", out(task, "wfoutput.error").getErrors().lastElement().getRight());
    }

    @Test
    public void noEngineOrNoWorkflowNameFail() throws Exception {
        // Both failures land on @AnyError@, which assertError reads; the ok port stays empty.
        WF_TTaskExecution noEngine = task("", "Proof");
        engine.execute(node(), noEngine);
        WFNodes.assertError("sw.noworkflowconnection", noEngine);
        WF_TTaskExecution noName = task(FAST, null);
        engine.execute(node(), noName);
        WFNodes.assertError("sw.noworkflow", noName);
        assertNull(noName.getOutData().get("wfoutput.wfok"));
    }
}
