/*
 * Checks TextScraper, which extracts a PDF's text and writes it as an SVG text layer next to a
 * one-byte placeholder view file. It covers three paths: the synchronous call on a stored document
 * version, the background call on the pool, and the direct call that takes an input file and an
 * output folder. Boot writes the PDFs and view files that the tests read. Each test works on its
 * own version or folder, so the tests do not share outputs.
 */
package com.dorviza.webcenter.ndl;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TextScraperTest {

    private static TestServer server;
    private static File viewerData;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        AppConfig config = AppConfig.getInstance();
        viewerData = config.getViewerDataDir();
        // The tests expect these stored files to hold BACK's and LID's content. No PDF is written
        // here for FRONT.
        DocumentFixture.writePdf(new File(config.getFileStoreDir(), "v603.pdf"), "Back panel");
        DocumentFixture.writePdf(new File(config.getFileStoreDir(), "v604.pdf"), "Lid & flap");
        for (String version : new String[] { DocumentFixture.FRONT, DocumentFixture.BACK, DocumentFixture.LID }) {
            // Each of the three versions gets a view.0 placeholder. The scraper puts view.svg
            // beside it, so a version lacking one would have nowhere to write.
            DocumentFixture.write(new File(viewerData, version + "/view.0"), new byte[1]);
        }
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private static String svg(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesTheTextLayerNextToTheViewFileOnceWhileLocked() throws Exception {
        File svg = new File(viewerData, DocumentFixture.BACK + "/view.svg");
        // The first call returns true and writes the text layer into view.svg.
        assertTrue(TextScraper.textScraper(DocumentFixture.BACK));
        assertTrue(svg(svg).contains(">Back panel</text>"));
        assertTrue(svg.delete());
        // After the SVG is deleted, a second call on the same version writes nothing again, so
        // each version is scraped only once.
        TextScraper.textScraper(DocumentFixture.BACK);
        assertFalse(svg.exists());

        TextScraper.textScraper(DocumentFixture.FRONT);
        // Whatever the call does for FRONT, it leaves no textscraper.lock file behind.
        assertFalse(new File(viewerData, DocumentFixture.FRONT + "/textscraper.lock").exists());
    }

    @Test
    public void scrapesInTheBackgroundOnThePool() throws Exception {
        File svg = new File(viewerData, DocumentFixture.LID + "/view.svg");
        TextScraper.asyncTextScraper(DocumentFixture.LID);
        // Polls every 100 ms for up to 300 rounds, about 30 seconds, until the background task
        // creates the SVG.
        for (int i = 0; i < 300 && !svg.exists(); i++) {
            Thread.sleep(100);
        }
        // The file can exist before it is fully written, so the test waits a little longer before
        // reading it.
        Thread.sleep(200);
        // The ampersand from "Lid & flap" comes out escaped as &amp; in the SVG.
        assertTrue(svg(svg).contains(">Lid &amp; flap</text>"));
    }

    @Test
    public void movesTheLayerToANestedViewFileAndFailsOnUnreadableDocuments() throws Exception {
        File out = new File(viewerData, "nested").getAbsoluteFile();
        File input = new File(out, "in.pdf");
        DocumentFixture.writePdf(input, "Nested");
        DocumentFixture.write(new File(out, "pages/page.0"), new byte[1]);
        // The view file sits in a pages subfolder, so the layer must end up as pages/page.svg and
        // not in the output root.
        assertTrue(TextScraper.runTextScraper(input.getPath(), out.getPath()));
        assertTrue(svg(new File(out, "pages/page.svg")).contains(">Nested</text>"));
        assertFalse(new File(out, "page.svg").exists());

        File broken = new File(viewerData, "broken").getAbsoluteFile();
        DocumentFixture.write(new File(broken, "in.pdf"), "not a PDF".getBytes(StandardCharsets.UTF_8));
        DocumentFixture.write(new File(broken, "in.0"), new byte[1]);
        // A file that is not a PDF makes the call return false and leaves no SVG beside in.0.
        assertFalse(TextScraper.runTextScraper(new File(broken, "in.pdf").getPath(), broken.getPath()));
        assertFalse(new File(broken, "in.svg").exists());
    }
}
