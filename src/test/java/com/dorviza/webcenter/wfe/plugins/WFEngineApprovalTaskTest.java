/*
 * Integration test of the approval node, driven through the workflow engine against a started test
 * server with seeded projects, documents, versions and approval rules. boot() inserts the rows and
 * task() builds the node's parameters. Each test executes a node, then inspects the database, the
 * task's triggers and the tokens on its outputs. The cycle test follows the node's lifecycle:
 * execute registers one trigger per file, endCycle() closes a version's cycle, fireTrigger
 * delivers the stage record from ongoing(), and the token is consumed once every file has been
 * routed. All tests share one server and database, so rows written by one remain for the others.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WFEngineApprovalTaskTest {

    /**
     * With a three-digit suffix this prefix forms the 16-character object IDs used below, e.g. ID
     * + "505" gives "00001_0000000505".
     */
    private static final String ID = "00001_0000000";
    private static final String SLEEVE = "00001_0000000606";
    /**
     * Version 1 of the "Tray" document, whose version 2 is TRAY, so the node works on TRAY when it
     * is given this one.
     */
    private static final String OLD_TRAY = "00001_0000000609";
    private static final String TRAY = "00001_0000000610";

    private static TestServer server;
    private static WF_TEngine engine;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        engine = WFNodes.engine(server);
        // documents 505 to 508 (507 in two versions); the project's rule of one stage; the template
        // project's document "Master" has a rule of two
        TestServer.sql("INSERT INTO WEBCENTER.WC_PROJECT (OBJECT_ID, NAME) VALUES ('00001_0000000302', 'Templates')");
        // Each entry reads "document project name version-ID number" and is split on spaces into
        // suffixes and values, so names may hold no spaces.
        String[] docs = { "505 302 Master 605 1", "506 301 Sleeve 606 1", "507 301 Tray 609 1", "507 301 Tray 610 2", "508 301 Lid2 608 1" };
        for (String doc : docs) {
            String[] d = doc.split(" ");
            // MERGE rather than INSERT because document 507 appears twice, once per version, and
            // its second row must not collide with the first.
            TestServer.sql("MERGE INTO WEBCENTER.WC_DOCUMENT (OBJECT_ID, PROJECT_ID, NAME) VALUES (?, ?, ?)", ID + d[0], ID + d[1], d[2]);
            TestServer.sql("INSERT INTO WEBCENTER.WC_DOC_VERSION (OBJECT_ID, DOCUMENT_ID, VERSION_NUMBER) VALUES (?, ?, ?)", ID + d[3], ID + d[0], d[4]);
        }
        // Rule 901 belongs to project 301 with no document; rule 902 belongs to project 302 and is
        // tied to document 505 and its version 605.
        TestServer.sql("INSERT INTO WEBCENTER.WC_COMPLEX_APPROVAL_RULE VALUES ('00001_0000000901', '00001_0000000301', NULL, NULL, NULL),"
                + " ('00001_0000000902', '00001_0000000302', NULL, '00001_0000000505', '00001_0000000605')");
        // Gives rule 901 one stage (801 at order 0) and rule 902 two stages (801 at 0, 802 at 1),
        // which the copy test counts.
        TestServer.sql("INSERT INTO WEBCENTER.WC_COMPLEX_APPROVAL_RULE_STAGE VALUES ('00001_0000000901', '00001_0000000801', 0),"
                + " ('00001_0000000902', '00001_0000000801', 0), ('00001_0000000902', '00001_0000000802', 1)");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * The copy flag selects the copy type, which uses the project and document names; the default
     * type gets empty strings, and overrule is always "false" here.
     */
    private static WF_TTaskExecution task(boolean copy, String project, String document) {
        WF_TTaskExecution task = new WF_TTaskExecution("wf1");
        task.getParameters().put("approvaltask.approvaltype", copy ? "approvaltask.copydoctype" : "approvaltask.adefaulttype");
        task.getParameters().put("approvaltask.project", project);
        task.getParameters().put("approvaltask.document", document);
        task.getParameters().put("approvaltask.overrule", "false");
        return task;
    }

    /**
     * Opens its own connection, which try-with-resources closes once the record is returned; the
     * record is the payload passed to fireTrigger.
     */
    private static DocVersionApprovalInfo ongoing(String version) throws Exception {
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            return new DocVersionApprovalInfoDB().loadByDocVersionOngoingStage(new AppContext(con), version);
        }
    }

    /**
     * Sets cycle 2 and the given status, so the next trigger finds the version's cycle ended with
     * that status.
     */
    private static void endCycle(String version, String status) throws Exception {
        TestServer.sql("UPDATE WEBCENTER.WC_DOC_VERSION SET APPROVAL_CYCLE = 2, APPROVAL_STATUS = ? WHERE OBJECT_ID = ?", status, version);
    }

    /**
     * Returns the files of the first token on the named output; if the output is absent,
     * get(output) returns null and the call fails.
     */
    private static List<String> files(WF_TTaskExecution task, String output) {
        return ((WFEngineTokenData) task.getOutData().get(output).get(0)).getFiles();
    }

    @Test
    public void startsTheCyclesAndSendsEachFileToItsResult() throws Exception {
        // Given the old tray version; the trigger assertion shows the node replaces it with TRAY,
        // the document's latest.
        WFEngineApprovalTask node = WFNodes.node(new WFEngineApprovalTask(), DocumentFixture.FRONT, OLD_TRAY);
        WF_TTaskExecution task = task(false, "", "");
        engine.execute(node, task);
        // the cycle runs on the latest version of each input
        assertEquals(Arrays.asList("approval." + DocumentFixture.FRONT, "approval." + TRAY), Arrays.asList(task.getActTriggers()));
        assertEquals("pending", TestServer.query("SELECT STAGE_STATUS_ID FROM WEBCENTER.WC_DOCVERSION_APPROVAL_INFO WHERE DOCVERSION_ID = ?", TRAY));
        // Both files still wait on their triggers, so the token stays unconsumed.
        assertFalse(task.getWFToken().isConsumed());

        endCycle(DocumentFixture.FRONT, "00001_0000000005");
        // The front's cycle ends first, so only its file reaches the approved output while the
        // tray still waits and the token stays.
        engine.fireTrigger(node, task, "approval." + DocumentFixture.FRONT, ongoing(DocumentFixture.FRONT));
        assertEquals(Arrays.asList(DocumentFixture.FRONT), files(task, "wfoutput.approved"));
        assertFalse(task.getWFToken().isConsumed());
        endCycle(TRAY, "00001_0000000004");
        // The tray ends with another status and lands on rejected; with no file left waiting, the
        // token is now consumed.
        engine.fireTrigger(node, task, "approval." + TRAY, ongoing(TRAY));
        assertEquals(Arrays.asList(TRAY), files(task, "wfoutput.rejected"));
        assertTrue(task.getWFToken().isConsumed());
    }

    @Test
    public void copiesTheRuleOfTheNamedDocument() throws Exception {
        // Copies the rule of "Master" in "Templates", that is rule 902 with its two stages, onto
        // the lid.
        WF_TTaskExecution task = task(true, "Templates", "Master");
        engine.execute(WFNodes.node(new WFEngineApprovalTask(), DocumentFixture.LID), task);
        // Two joined rows mean a new rule for project 301 and the lid's version that carries both
        // copied stages.
        assertEquals(2L, TestServer.query("SELECT COUNT(*) FROM WEBCENTER.WC_COMPLEX_APPROVAL_RULE r JOIN WEBCENTER.WC_COMPLEX_APPROVAL_RULE_STAGE s"
                + " ON s.RULE_ID = r.OBJECT_ID WHERE r.PROJECT_ID = '00001_0000000301' AND r.DOCVERSION_ID = ?", DocumentFixture.LID));
        // One approval-info row for each copied stage.
        assertEquals(2L, TestServer.query("SELECT COUNT(*) FROM WEBCENTER.WC_DOCVERSION_APPROVAL_INFO WHERE DOCVERSION_ID = ?", DocumentFixture.LID));
    }

    @Test
    public void refusesWhatItCannotStart() throws Exception {
        // Gives the component an approval status beforehand, which the node refuses with
        // oneofdochasapproval.
        TestServer.sql("UPDATE WEBCENTER.WC_DOC_VERSION SET APPROVAL_STATUS = '00001_0000000005' WHERE OBJECT_ID = ?", DocumentFixture.COMPONENT);
        // Also links the sleeve's document 506 to project 302, so that it sits in two projects for
        // the documentcannotbeinmoreprojects case.
        TestServer.sql("INSERT INTO WEBCENTER.WC_PROJECT_DOC (PROJECT_ID, DOCUMENT_ID) VALUES ('00001_0000000302', '00001_0000000506')");
        // Each row holds the expected error key, the input version, the project name and the
        // document name; the last row has only the key.
        String[][] cases = { { "approvaltask.oneofdochasapproval", DocumentFixture.COMPONENT, "Templates", "Master" },
                { "wferror.projectnotfound", SLEEVE, "Nothing", "Master" }, { "wferror.docnotfound", SLEEVE, "Templates", "Nothing" },
                { "wferror.documentcannotbeinmoreprojects", SLEEVE, "Templates", "Master" }, { "wferror.noInputDocuments" } };
        for (String[] c : cases) {
            // Rows longer than the key use the copy type with their names; the one-element row
            // uses the default type.
            WF_TTaskExecution task = c.length > 1 ? task(true, c[2], c[3]) : task(false, "", "");
            // copyOfRange(c, 1, min(length, 2)) yields the single input for a four-element row
            // (index 1 up to 2) and an empty array for the one-element row (1 up to 1), so that
            // row runs with no input files.
            engine.execute(WFNodes.node(new WFEngineApprovalTask(), Arrays.copyOfRange(c, 1, Math.min(c.length, 2))), task);
            WFNodes.assertError(c[0], task);
        }
    }

    @Test
    public void theBootTriggerReconcilesTheWaitingFiles() throws Exception {
        String ended = DocumentFixture.BACK;
        String deleted = "00001_0000000608";
        // Writes an approved stage record for each version, with an ID of 'I' plus the version
        // ID's last 15 characters; e.g. "00001_0000000608" gives "I0001_0000000608", which differs
        // from the version's own ID.
        for (String v : new String[] { ended, deleted }) {
            TestServer.sql("INSERT INTO WEBCENTER.WC_DOCVERSION_APPROVAL_INFO (OBJECT_ID, DOCVERSION_ID, STAGE_ID, DOCUMENT_ID, PROJECT_ID,"
                    + " STAGE_STATUS_ID) SELECT 'I' || RIGHT(OBJECT_ID, 15), OBJECT_ID, '00001_0000000801', DOCUMENT_ID, '00001_0000000301', 'approved'"
                    + " FROM WEBCENTER.WC_DOC_VERSION WHERE OBJECT_ID = ?", v);
        }
        endCycle(ended, "00001_0000000007");
        TestServer.sql("UPDATE WEBCENTER.WC_DOC_VERSION SET DELETED = TRUE WHERE OBJECT_ID = ?", deleted);
        WFEngineApprovalTask node = WFNodes.node(new WFEngineApprovalTask(), ended, deleted);
        // This task is never executed; the dependent triggers added next mark files as waiting,
        // and boot must resolve them from the database.
        WF_TTaskExecution task = new WF_TTaskExecution("wf1");
        task.addDepTrigger("approval." + ended);
        task.addDepTrigger("approval." + deleted);
        // Boot routes the ended version by its status to condapproved and the deleted version to
        // the error output with docVersionDeleted; nothing is left waiting, so the token is
        // consumed.
        engine.boot(node, task);
        assertEquals(Arrays.asList(ended), files(task, "wfoutput.condapproved"));
        assertEquals(Arrays.asList(deleted), files(task, "wfoutput.error"));
        assertEquals("wferror.docVersionDeleted", ((WFEngineTokenData) task.getOutData().get("wfoutput.error").get(0)).getErrors().get(0).getRight());
        assertTrue(task.getWFToken().isConsumed());
    }
}
