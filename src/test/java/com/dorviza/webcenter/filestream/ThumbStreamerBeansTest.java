/*
 * Boots a server, loads the document fixture and writes thumbnail files under the thumbnail,
 * viewer data and file store folders, then asks each thumb streamer bean for its data with a
 * user's session. One test compares the returned bytes with what was written, including a folder
 * thumbnail longer than the cap; the other checks the error tags the beans refuse with. All beans
 * read the files written once in boot.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.util.AppConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static org.junit.Assert.assertArrayEquals;

public class ThumbStreamerBeansTest {

    /**
     * The cap on returned thumbnail bytes, taken from AbstractThumbStreamerBean.
     */
    private static final int MAX = AbstractThumbStreamerBean.MAX_THUMB_SIZE;

    private static TestServer server;
    private static String user;
    /**
     * MAX + 5 bytes: the first MAX are zero and the last five are set to 7 in boot, so a result
     * cut at MAX is told apart from the whole file.
     */
    private static byte[] large = new byte[MAX + 5];

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        user = TestServer.session(TestServer.USER);
        AppConfig config = AppConfig.getInstance();
        Arrays.fill(large, MAX, large.length, (byte) 7);
        DocumentFixture.write(new File(config.getThumbnailDir(), "p301.png"), bytes("project"));
        DocumentFixture.write(new File(config.getThumbnailDir(), "f401.png"), large);
        DocumentFixture.write(new File(config.getThumbnailDir(), "documents/" + DocumentFixture.COMPONENT_DOC + "/d501.png"),
                bytes("document"));
        DocumentFixture.write(new File(config.getViewerDataDir(), DocumentFixture.COMPONENT + "/perspectives/thumbnail.png"),
                bytes("perspective"));
        File image = new File(config.getFileStoreDir(), "v602.png");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void givesTheStoredThumbnailsUpToOneMebibyte() throws Exception {
        // The project, document and perspective thumbnails are returned byte for byte as written.
        assertArrayEquals(bytes("project"),
                server.bean("ProjectThumbStreamerStub", ProjectThumbStreamerStub.class).getData(user, DocumentFixture.PROJECT));
        // The folder thumbnail comes back cut to its first MAX bytes.
        assertArrayEquals(Arrays.copyOf(large, MAX),
                server.bean("FolderThumbStreamerStub", FolderThumbStreamerStub.class).getData(user, DocumentFixture.FOLDER));
        assertArrayEquals(bytes("document"),
                server.bean("DocThumbStreamerStub", DocThumbStreamerStub.class).getData(user, DocumentFixture.COMPONENT_DOC));
        // The version bean takes a perspective name after the version id; "thumbnail" matches the
        // file under perspectives.
        assertArrayEquals(bytes("perspective"), server.bean("DocVersionThumbStreamerStub", DocVersionThumbStreamerStub.class)
                .getData(user, DocumentFixture.COMPONENT, "thumbnail"));
    }

    @Test
    public void refusesUnknownSessionsMissingTypesAndVolatilePerspectives() throws Exception {
        ThumbStreamer project = server.bean("ProjectThumbStreamerStub", ProjectThumbStreamerStub.class);
        ThumbStreamer version = server.bean("DocVersionThumbStreamerStub", DocVersionThumbStreamerStub.class);
        // An unknown session and a version call without a perspective name both fail with
        // INVALIDPARAMETER_TAG.
        assertRefused("INVALIDPARAMETER_TAG", () -> project.getData("unknown-session", DocumentFixture.PROJECT));
        assertRefused("INVALIDPARAMETER_TAG", () -> version.getData(user, DocumentFixture.COMPONENT));
        // the front's image would be rendered to a temporary file that nothing deletes
        assertRefused("UNKNOWN_EXCEPTION", () -> version.getData(user, DocumentFixture.FRONT, "thumbnail"));
        // No perspective file was written for BACK, and that call fails with
        // UNKNOWNIOEXCEPTION_TAG.
        assertRefused("UNKNOWNIOEXCEPTION_TAG", () -> version.getData(user, DocumentFixture.BACK, "thumbnail"));
    }
}
