/*
 * Integration test of the node that turns each dynamic table in an artwork into a table document
 * and links it from a reference attribute. boot() writes one artwork file with two tables and one
 * with none. run() sets the upload folder, reference attribute, reuse flag, template and language
 * map and executes the node in the fixture project. The tests check the created documents, their
 * stored files, the order of values on the artwork, the reuse of a named document and the error
 * keys for missing templates and inputs.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.wfe.plugins.WFNodes.description;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WFEngineImportDynamicTableTest {

    private static final String ARTWORK = DocumentFixture.COMPONENT;

    private static TestServer server;
    private static WF_TEngine engine;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        DocumentFixture.load("/sql/dynamic-content-fixture.sql");
        engine = WFNodes.engine(server);
        // Two tables: NUTRITION, instance 1, names no document; INGREDIENTS, instance 2, names the
        // lid's version for the reuse run.
        WFNodes.artwork("v601.pdf", table("NUTRITION", 1, null, "Energy"), table("INGREDIENTS", 2, DocumentFixture.LID, "Oats"));
        // An artwork without tables, which must reach the error output.
        WFNodes.artwork("v603.pdf");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Builds one table's description from its element type, its instance, one occurrence, an
     * optional docVersionId, and a one-page location list in single quotes because its JSON holds
     * double quotes; it holds a single element "e1" whose French text is the given value, and a
     * null docVersionID omits that attribute entirely.
     */
    private static String table(String type, int instance, String docVersionID, String text) {
        return description("dynart:elementType=\"" + type + "\" dynart:instanceId=\"" + instance + "\" dynart:occurrences=\"1\""
                + (docVersionID == null ? "" : " dynart:docVersionId=\"" + docVersionID + "\"") + " dynart:locations='[{\"page\":1}]'",
                "<dynart:elements><rdf:Bag>" + description("dynart:id=\"e1\"", "<dynart:text><rdf:Alt><rdf:li xml:lang=\"fr\">" + text
                        + "</rdf:li></rdf:Alt></dynart:text>") + "</rdf:Bag></dynart:elements>");
    }

    /**
     * The template project and the template go in as given, null included. With
     * addImportedFilesToOutput on, the created tables travel on the ok output.
     */
    private static WF_TTaskExecution run(boolean reuse, String templateProject, String template, String... files) {
        WF_TTaskExecution task = new WF_TTaskExecution("wf1");
        task.getParameters().put("importdc.uploadfolder", "Artwork");
        task.getParameters().put("importdyntab.docrefattr", "Layers");
        task.getParameters().put("importdyntab.reusetable", String.valueOf(reuse));
        task.getParameters().put("importdyntab.addImportedFilesToOutput", "true");
        task.getParameters().put("importdc.tempprojname", templateProject);
        task.getParameters().put("importdyntab.doctemp", template);
        // Maps the tables' "fr" text to "fr-BE" in the written files.
        task.getParameters().put("importdc.langmap", Collections.singletonMap("fr", "fr-BE"));
        WFEngineImportDynamicTable node = WFNodes.node(new WFEngineImportDynamicTable(), files);
        node.setCurrentProject(DocumentFixture.PROJECT, null);
        engine.execute(node, task);
        return task;
    }

    private static Object layers(int order) throws Exception {
        // Reads the artwork's attribute 205 value at the given position, or null if there is none.
        return query("SELECT ATTR_VALUE FROM WEBCENTER.WC_DOCVER_ATTR_VALUE WHERE OWNER_ID = ? AND ATTRIBUTE_ID = '00001_0000000205'"
                + " AND VALUE_ORDER = ?", ARTWORK, order);
    }

    @Test
    public void eachTableBecomesATableDocumentLinkedToTheArtwork() throws Exception {
        WF_TTaskExecution task = run(false, null, null, ARTWORK, DocumentFixture.BACK);
        WFEngineTokenData ok = (WFEngineTokenData) task.getOutData().get("wfoutput.ok").get(0);
        assertEquals(2, ok.getFiles().size());
        // The NUTRITION table is named "Nutrition facts.wtc", while INGREDIENTS keeps its type as
        // its name.
        assertEquals("Nutrition facts.wtc", ok.getFileName(ok.getFiles().get(0)));
        assertEquals("INGREDIENTS.wtc", ok.getFileName(ok.getFiles().get(1)));
        String table = ok.getFiles().get(0);
        assertEquals("00001_0000000019", query("SELECT DOC_TYPE_ID FROM WEBCENTER.WC_DOC_VERSION WHERE OBJECT_ID = ?", table));
        assertEquals(DocumentFixture.FOLDER, query("SELECT d.FOLDER_ID FROM WEBCENTER.WC_DOCUMENT d JOIN WEBCENTER.WC_DOC_VERSION v"
                + " ON v.DOCUMENT_ID = d.OBJECT_ID WHERE v.OBJECT_ID = ?", table));
        // The table content is stored as "<version ID>.wtc" in the file store directory and is
        // read back as UTF-8.
        String file = new String(Files.readAllBytes(new File(AppConfig.getInstance().getFileStoreDir(), table + ".wtc").toPath()), "UTF-8");
        assertTrue(file, file.contains("<text lang=\"fr-BE\">Energy</text>"));
        // The two tables fill positions 1 and 2 in table order, and no third value is written.
        assertEquals(table, layers(1));
        assertEquals(ok.getFiles().get(1), layers(2));
        assertEquals(null, layers(3));
        // Position 1 carries instance sequence 1, the instance ID of the NUTRITION table.
        assertEquals(1L, query("SELECT INSTANCE_SEQUENCE FROM WEBCENTER.WC_DOCVER_REF_PROPERTY WHERE OWNER_ID = ? AND VALUE_ORDER = 1", ARTWORK));
        // the artwork without tables goes to the error output
        WFEngineTokenData error = (WFEngineTokenData) task.getOutData().get("wfoutput.error").get(0);
        assertEquals(Collections.singletonList(DocumentFixture.BACK), error.getFiles());
        assertEquals("wferror.importdc.dynamicContentNotFound", error.getErrors().lastElement().getRight());

        // reused: the table that names a document takes that document's latest version
        task = run(true, null, null, ARTWORK);
        ok = (WFEngineTokenData) task.getOutData().get("wfoutput.ok").get(0);
        assertEquals(DocumentFixture.LID, ok.getFiles().get(1));
        assertEquals(DocumentFixture.LID, layers(2));
    }

    @Test
    public void aMissingTemplateProjectOrTemplateFails() throws Exception {
        // An unknown template project, an unknown template in the existing "Library" project and a
        // run with no inputs each give their own key.
        WFNodes.assertError("wferror.importdc.doctempprojnotfound", run(false, "Nowhere", "Nutrition", ARTWORK));
        WFNodes.assertError("wferror.importdc.doctempnotfound", run(false, "Library", "Nutrition", ARTWORK));
        WFNodes.assertError("wferror.noInputDocuments", run(false, null, null));
    }
}
