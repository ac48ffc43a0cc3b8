/*
 * Integration test of the node that links an artwork's dynamic graphics to library documents.
 * boot() writes artwork files whose descriptions carry one symbol reference and one image
 * reference. run() sets the symbol and image parameter groups and executes the node in the fixture
 * project. The tests read back the reference attributes, the image document created from its
 * template and the error keys for inputs the node cannot process.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static com.dorviza.webcenter.wfe.plugins.WFNodes.description;
import static org.junit.Assert.assertEquals;

public class WFEngineImportDynamicGraphicsTest {

    private static final String ARTWORK = DocumentFixture.COMPONENT;
    /**
     * The URI that the image graphic references and that the created image document must store.
     */
    private static final String IMAGE = "file:///images/photo.png";

    private static TestServer server;
    private static WF_TEngine engine;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        DocumentFixture.load("/sql/dynamic-content-fixture.sql");
        engine = WFNodes.engine(server);
        // The first description is a symbol found by source name "Logos" and identifier "Logo";
        // the second is an image given by URI with three occurrences.
        WFNodes.artwork("v601.pdf", description("dynart:instanceId=\"1\" dynart:occurrences=\"1\" dynart:locations=\"[]\""
                + " dynart:sourceName=\"Logos\" dynart:referenceIdentifier=\"Logo\"", ""),
                description("dynart:instanceId=\"2\" dynart:occurrences=\"3\""
                        + " dynart:locations=\"[]\" dynart:referenceURI=\"" + IMAGE + "\"", ""));
        // Artwork files that carry no dynamic graphics.
        WFNodes.artwork("v604.pdf");
        WFNodes.artwork("v607.pdf");
        // the lid joins the artwork's category, without graphics
        sql("UPDATE WEBCENTER.WC_DOC_VERSION SET ATTRIBUTE_CATEGORY_ID = '00001_0000000103' WHERE OBJECT_ID = ?", DocumentFixture.LID);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private static WF_TTaskExecution run(String... files) {
        WF_TTaskExecution task = new WF_TTaskExecution("wf1");
        // One parameter group per tab: the symbol group uses "Symbol template" and stores into
        // "Layers", the image group uses "Image template.pdf" and stores into "Spares"; both
        // search "Library", upload to "[root]" and do not reuse, under keys such as
        // "importdyngraphic.image.docrefattr".
        for (String[] tab : new String[][] { { "symbol", "Symbol template", "Layers" }, { "image", "Image template.pdf", "Spares" } }) {
            task.getParameters().put("importdyngraphic." + tab[0] + ".library", "Library");
            task.getParameters().put("importdyngraphic." + tab[0] + ".placeholder", tab[1]);
            task.getParameters().put("importdyngraphic." + tab[0] + ".uploadfolder", "[root]");
            task.getParameters().put("importdyngraphic." + tab[0] + ".docrefattr", tab[2]);
            task.getParameters().put("importdyngraphic." + tab[0] + ".resuse", "false");
        }
        WFEngineImportDynamicGraphics node = WFNodes.node(new WFEngineImportDynamicGraphics(), files);
        node.setCurrentProject(DocumentFixture.PROJECT, null);
        engine.execute(node, task);
        return task;
    }

    private static Object link(String attribute) throws Exception {
        // Reads the artwork's value for the given attribute ID.
        return query("SELECT ATTR_VALUE FROM WEBCENTER.WC_DOCVER_ATTR_VALUE WHERE OWNER_ID = ? AND ATTRIBUTE_ID = ?", ARTWORK, attribute);
    }

    @Test
    public void symbolsAreFoundInTheLibraryAndImagesCreatedFromTheTemplate() throws Exception {
        WF_TTaskExecution task = run(ARTWORK);
        assertEquals(ARTWORK, ((WFEngineTokenData) task.getOutData().get("wfoutput.ok").get(0)).getFiles().get(0));
        // the symbol "Logos/Logo" (source name and identifier) is the library's Logo
        assertEquals("00001_0000000606", link("00001_0000000205"));
        // The image attribute holds the ID of a new version, whose own attribute stores the URI;
        // its document, in project 302, is the template's name with "_1" before the extension, and
        // the artwork's reference property keeps the three occurrences.
        Object image = link("00001_0000000206");
        assertEquals(IMAGE, query("SELECT ATTR_VALUE FROM WEBCENTER.WC_DOCVER_ATTR_VALUE WHERE OWNER_ID = ?", image));
        assertEquals("Image template_1.pdf", query("SELECT d.NAME FROM WEBCENTER.WC_DOCUMENT d JOIN WEBCENTER.WC_DOC_VERSION v"
                + " ON v.DOCUMENT_ID = d.OBJECT_ID WHERE v.OBJECT_ID = ? AND d.PROJECT_ID = '00001_0000000302'", image));
        assertEquals(3, query("SELECT OCCURRENCES FROM WEBCENTER.WC_DOCVER_REF_PROPERTY WHERE OWNER_ID = ? AND ATTRIBUTE_ID = ?",
                ARTWORK, "00001_0000000206"));
    }

    @Test
    public void filesWithoutReferenceAttributeOrGraphicsAndChiliFilesFail() throws Exception {
        WF_TTaskExecution task = run(DocumentFixture.BACK, DocumentFixture.LID);
        List<Object> errors = task.getOutData().get("wfoutput.error");
        assertEquals(2, errors.size());
        for (Object error : errors) {
            WFEngineTokenData data = (WFEngineTokenData) error;
            // The lid has the artwork's category but no graphics and fails with
            // dynamicGraphicNotFound; the back fails with docRefAttNotFound; each is checked
            // against the last error on its token.
            assertEquals(data.getFiles().get(0).equals(DocumentFixture.LID) ? "wferror.importgraphic.dynamicGraphicNotFound"
                    : "wferror.docRefAttNotFound", data.getErrors().lastElement().getRight());
        }
        // After the front's document type is changed, the node refuses the front as disabled; the
        // change persists for later tests.
        sql("UPDATE WEBCENTER.WC_DOC_VERSION SET DOC_TYPE_ID = '00001_0000000018' WHERE OBJECT_ID = ?", DocumentFixture.FRONT);
        WFNodes.assertError("wferror.nodedisabled", run(DocumentFixture.FRONT));
    }
}
