package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WFEngineAssignDocumentAttributeCategoryTest {

    private static TestServer server;
    private static WF_TEngine engine;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        engine = WFNodes.engine(server);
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
        return TestServer.query("SELECT ATTRIBUTE_CATEGORY_ID FROM WEBCENTER.WC_DOC_VERSION WHERE OBJECT_ID = ?", version);
    }

    private static void assertFails(String langKey, String category, String... files) throws Exception {
        WFNodes.assertError(langKey, run(category, files));
    }

    @Test
    public void eachInputGetsTheCategoryByNameOrId() throws Exception {
        WF_TTaskExecution task = run("Component", DocumentFixture.FRONT, DocumentFixture.BACK);
        // the node is transparent: the token goes on to the ok output
        assertEquals(2, ((WFEngineTokenData) task.getOutData().get("wfoutput.ok").get(0)).getFiles().size());
        assertEquals("00001_0000000103", categoryOf(DocumentFixture.FRONT));
        assertEquals("00001_0000000103", categoryOf(DocumentFixture.BACK));
        // the value of "Client", which the new category lacks, is gone; "Color" stays
        assertEquals(1L, TestServer.query("SELECT COUNT(*) FROM WEBCENTER.WC_DOCVER_ATTR_VALUE WHERE OWNER_ID = ?", DocumentFixture.FRONT));
        run("00001_0000000104", DocumentFixture.LID);
        assertEquals("00001_0000000104", categoryOf(DocumentFixture.LID));
    }

    @Test
    public void unknownOrDeletedCategoriesAndNoInputsFail() throws Exception {
        assertFails("wferror.attcatnotfound", "Nothing", DocumentFixture.FRONT);
        assertFails("wferror.attcatnotfound", "Old", DocumentFixture.FRONT);
        assertFails("wferror.attcatnotfound", "00001_0000000109", DocumentFixture.FRONT);
        assertFails("wferror.attcatnotfound", null, DocumentFixture.FRONT);
        assertFails("wferror.noInputDocuments", "Component");
    }

    @Test
    public void checkingTheParametersResolvesTheCategoryName() throws Exception {
        WFEngineAssignDocumentAttributeCategory node = new WFEngineAssignDocumentAttributeCategory();
        WF_TIteratorLogger logger = new WF_TIteratorLogger();
        Map<String, Object> params = engine.checkParameters(node, Collections.singletonMap("select.attcat", "Artwork"), logger);
        assertEquals("00001_0000000104", params.get("select.attcat"));
        // a smart name is left for the run; an unknown name is logged
        assertEquals("<filename/>", engine.checkParameters(node, Collections.singletonMap("select.attcat", "<filename/>"), logger).get("select.attcat"));
        assertTrue(logger.getProblems().isEmpty());
        engine.checkParameters(node, Collections.singletonMap("select.attcat", "Nothing"), logger);
        assertEquals(1, logger.getProblems().size());
    }
}
