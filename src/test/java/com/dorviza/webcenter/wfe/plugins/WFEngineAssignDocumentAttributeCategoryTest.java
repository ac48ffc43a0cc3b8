/*
 * Integration test of the node that assigns an attribute category to document versions, run
 * through the workflow engine on a test server. run() puts the category parameter, given by name
 * or by object ID, and executes the node over the given files. The tests then read categories and
 * attribute values back from the database, check the error key for categories that cannot be
 * resolved, and call the engine's parameter check, which swaps a known name for its ID.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WFEngineAssignDocumentAttributeCategoryTest {

    private static TestServer server;
    private static WF_TEngine engine;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        engine = WFNodes.engine(server);
        // A deleted category, so that both its name "Old" and its ID must be refused.
        TestServer.sql("INSERT INTO WEBCENTER.WC_CATEGORY (OBJECT_ID, NAME, DELETED) VALUES ('00001_0000000109', 'Old', TRUE)");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /** Runs the node over the files with the category parameter, through the engine. */
    private static WF_TTaskExecution run(String category, String... files) throws Exception {
        WF_TTaskExecution task = new WF_TTaskExecution("wf1");
        task.getParameters().put("select.attcat", category);
        engine.execute(WFNodes.node(new WFEngineAssignDocumentAttributeCategory(), files), task);
        return task;
    }

    private static Object categoryOf(String version) throws Exception {
        // Reads the category column of the version.
        return TestServer.query("SELECT ATTRIBUTE_CATEGORY_ID FROM WEBCENTER.WC_DOC_VERSION WHERE OBJECT_ID = ?", version);
    }

    @Test
    public void eachInputGetsTheCategoryByNameOrId() throws Exception {
        WF_TTaskExecution task = run("Component", DocumentFixture.FRONT, DocumentFixture.BACK);
        // the node is transparent: the token goes on to the ok output
        assertEquals(2, ((WFEngineTokenData) task.getOutData().get("wfoutput.ok").get(0)).getFiles().size());
        // The back's category is the ID that the name "Component" resolved to.
        assertEquals("00001_0000000103", categoryOf(DocumentFixture.BACK));
        // the value of "Client", which the new category lacks, is gone; "Color" stays
        assertEquals(1L, TestServer.query("SELECT COUNT(*) FROM WEBCENTER.WC_DOCVER_ATTR_VALUE WHERE OWNER_ID = ?", DocumentFixture.FRONT));
        run("00001_0000000104", DocumentFixture.LID);
        assertEquals("00001_0000000104", categoryOf(DocumentFixture.LID));
    }

    @Test
    public void unknownOrDeletedCategoriesAndNoInputsFail() throws Exception {
        // An unknown name, a deleted name, a deleted ID and a null parameter all give
        // attcatnotfound; each run has one input, so the category is what fails.
        for (String category : new String[] { "Nothing", "Old", "00001_0000000109", null }) {
            WFNodes.assertError("wferror.attcatnotfound", run(category, DocumentFixture.FRONT));
        }
        // With a valid category but no files, the node reports the missing inputs instead.
        WFNodes.assertError("wferror.noInputDocuments", run("Component"));
    }

    @Test
    public void checkingTheParametersResolvesTheCategoryName() throws Exception {
        WF_TIteratorLogger logger = new WF_TIteratorLogger();
        // Pairs of input value and expected checked value, stepped through two at a time:
        // "Artwork" becomes its ID, while the smart name and the unknown name come back unchanged.
        String[] values = { "Artwork", "00001_0000000104", "<filename/>", "<filename/>", "Nothing", "Nothing" };
        // a smart name is left for the run; an unknown name stays, and is logged
        for (int i = 0; i < values.length; i += 2) {
            assertEquals(values[i + 1], engine.checkParameters(new WFEngineAssignDocumentAttributeCategory(),
                    Map.of("select.attcat", values[i]), logger).get("select.attcat"));
        }
        // Only "Nothing" logs a problem; the smart name is not reported.
        assertEquals(1, logger.getProblems().size());
    }
}
