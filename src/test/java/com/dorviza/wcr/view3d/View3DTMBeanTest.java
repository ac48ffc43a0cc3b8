/*
 * Runs the View3DTM bean inside a booted server and checks three things: the sheet JSON it builds
 * from a width, a height and a bend angle, the error it raises when the generator exits with an
 * error, and the finishing profiles it lists for a project. Class setup boots the server once and
 * loads the document fixture. It then looks up the bean and opens one session, and every test
 * passes that session id as the bean's first argument.
 */
package com.dorviza.wcr.view3d;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.util.AppConfig;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class View3DTMBeanTest {

    private static TestServer server;
    private static View3DTM bean;
    private static String user;

    @BeforeClass
    public static void boot() throws Exception {
        // a data root whose path holds a space: the generator gets its output folder whole
        server = TestServer.start(TestServer.MEMORY_DB, Files.createTempDirectory(Paths.get("target"), "data root"));
        DocumentFixture.load();
        bean = server.bean("View3DTM", View3DTM.class);
        user = TestServer.session(TestServer.USER);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Picks one named asset out of the generator's JSON. getJSONObject throws JSONException when
     * "Assets" or the name is absent, and that fails the test.
     */
    private static JSONObject sheet(String json, String name) {
        return new JSONObject(json).getJSONObject("Assets").getJSONObject(name);
    }

    /**
     * Gives the flat array of vertex coordinates, held as strings, three values per vertex.
     */
    private static JSONArray positions(JSONObject sheet) {
        return sheet.getJSONObject("Properties").getJSONObject("sources").getJSONObject("Geometry-positions").getJSONArray("values");
    }

    @Test
    public void generatesAFlatSheetOfTheSizeAndACurvedOneForAnAngle() throws Exception {
        JSONArray flat = positions(sheet(bean.generateSheetJson(user, 120, 80, 0), "FlatSheet"));
        // Read as triples, the 12 values are four corners: (0,0,80), (0,120,80), (0,120,0) and
        // (0,0,0). The 120 runs along y and the 80 along z, and x stays 0 while the angle is 0.
        assertEquals(new JSONArray("['0','0','80','0','120','80','0','120','0','0','0','0']").toList(), flat.toList());
        JSONArray curved = positions(sheet(bean.generateSheetJson(user, 120, 80, 45), "CurvedSheet"));
        // 45 degrees in 9 segments: 10 vertices along each edge; the top edge's far end is bent away from x = 0
        assertEquals(3 * 2 * 10, curved.length());
        // Index 27 is 3*9, the x coordinate of the tenth vertex when counting from vertex 0.
        assertFalse("0".equals(curved.getString(3 * 9)));
        // Both calls have returned, so no working entry with this prefix may remain in the temp
        // folder.
        String[] left = AppConfig.getInstance().getTempDir().list((dir, name) -> name.startsWith("wv3dgenerate_"));
        assertEquals(0, left.length);
    }

    @Test
    public void failsWithTheGeneratorsMessageWhenItExitsWithAnError() throws Exception {
        try {
            // A width of 0 makes the generator exit with an error, and the bean throws rather than
            // returning JSON.
            bean.generateSheetJson(user, 0, 80, 0);
            fail();
        } catch (WebCenterRemoteException e) {
            // The rendered tag carries the generator's own message in brackets after the tag name.
            assertEquals("COLLADA_TO_JSON_WV3DS_ERROR [Scene Export Error!]", e.getTag().render(null));
        }
    }

    @Test
    public void listsTheFinishingProfilesOfStudioManagerAndTheProject() throws Exception {
        // Documents of the project named StudioManager are offered to every project, as the second
        // assertion shows.
        sql("INSERT INTO WEBCENTER.WC_PROJECT (OBJECT_ID, NAME) VALUES ('00001_0000000302', 'StudioManager')");
        String doc = "INSERT INTO WEBCENTER.WC_DOCUMENT (OBJECT_ID, PROJECT_ID, NAME) VALUES (?, ?, ?)";
        sql(doc, "00001_0000000511", "00001_0000000302", "Gloss.stf");
        // Notes.txt has a version but is never listed, so only .stf documents count.
        sql(doc, "00001_0000000512", "00001_0000000302", "Notes.txt");
        sql(doc, "00001_0000000513", DocumentFixture.PROJECT, "Matte.stf");
        String version = "INSERT INTO WEBCENTER.WC_DOC_VERSION (OBJECT_ID, DOCUMENT_ID, VERSION_NUMBER) VALUES (?, ?, ?)";
        sql(version, "00001_0000000611", "00001_0000000511", 1);
        // Gloss has versions 1 and 2, and the expected id 612 is version 2, so the latest version
        // is listed.
        sql(version, "00001_0000000612", "00001_0000000511", 2);
        sql(version, "00001_0000000613", "00001_0000000512", 1);
        sql(version, "00001_0000000614", "00001_0000000513", 1);
        // The expected name is the document name with ".stf" dropped.
        String gloss = "{'id':'00001_0000000612','name':'Gloss'}";
        // similar compares the arrays element by element in order, so StudioManager's profile must
        // come before the project's.
        assertTrue(new JSONArray("[" + gloss + ",{'id':'00001_0000000614','name':'Matte'}]")
                .similar(new JSONArray(bean.getFinishingProfiles(user, DocumentFixture.PROJECT))));
        // A project id with no documents of its own still gets the StudioManager profile.
        assertTrue(new JSONArray("[" + gloss + "]").similar(new JSONArray(bean.getFinishingProfiles(user, "00001_0000000999"))));
    }
}
