/*
 * Finds a document version's perspective image. After checking the type and loading the version,
 * it returns the stored PNG when there is one; otherwise it scales the version's image file down
 * into a temporary PNG. getPerspectiveFile resets and sets deleteFileAfterClose, which
 * isDeleteFileAfterClose reports, so that state belongs to the last call and one instance cannot
 * serve concurrent calls.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Finds the perspectives of document versions: the images of a version that the viewer shows, one
 * per type, stored as "perspectives/type.png" in the version's viewer data folder. When a type is
 * not stored and the version's file is an image, a volatile perspective is rendered from it into a
 * temporary file, which the caller deletes once it is done with it.
 */
public class PerspectiveHelper {

    /** The perspective types with the edge length, in pixels, that a rendered one fits in. */
    public static final Map<String, Integer> TYPES = Map.of("thumbnail", 128, "preview", 1024);

    private boolean deleteFileAfterClose;

    /**
     * @param maxSize the size a rendered perspective fits in; null for the type's size
     * @return the perspective's file
     * @throws FileNotFoundException when the type is unknown, the version does not exist, or it has
     *         neither a stored perspective of the type nor an image to render one from
     */
    public File getPerspectiveFile(AppContext ctx, Dimension maxSize, String docVersionID, String type)
            throws SQLException, IOException {
        // Reset first, so any exception below leaves the flag false.
        deleteFileAfterClose = false;
        Integer edge = TYPES.get(type);
        if (edge == null) {
            throw new FileNotFoundException("No perspective type " + type);
        }
        DocVersion docVersion = new DocVersion();
        if (!new DocVersionDB().load(ctx, docVersionID, docVersion)) {
            throw new FileNotFoundException("No document version " + docVersionID);
        }
        File stored = new File(new File(ctx.getViewerDataLocation(docVersionID), docVersionID + "/perspectives"), type + ".png");
        if (stored.isFile()) {
            return stored;
        }
        // A version without a file name and a file that ImageIO cannot decode (read returns null)
        // both lead to the FileNotFoundException below.
        BufferedImage image = docVersion.getFileName() == null ? null : ImageIO.read(ctx.getDocVersionFile(docVersion));
        if (image == null) {
            throw new FileNotFoundException("No " + type + " perspective of document version " + docVersionID);
        }
        Dimension box = maxSize != null ? maxSize : new Dimension(edge, edge);
        // Fits the image in the box, keeping its aspect ratio and never enlarging it: e.g. a
        // 2000x1000 image in the 128 box gives min(1, 0.064, 0.128) = 0.064, so 128x64.
        double scale = Math.min(1, Math.min(box.getWidth() / image.getWidth(), box.getHeight() / image.getHeight()));
        // Truncation can give 0 for a very thin image, so each side is at least one pixel.
        int width = Math.max(1, (int) (image.getWidth() * scale));
        int height = Math.max(1, (int) (image.getHeight() * scale));
        // ARGB keeps any transparency of the source.
        BufferedImage rendered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = rendered.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        File tempDir = AppConfig.getInstance().getTempDir();
        // The result of mkdirs is ignored; if the folder still does not exist, createTempFile
        // throws an IOException.
        tempDir.mkdirs();
        File out = File.createTempFile("perspective_" + docVersionID + "_", ".png", tempDir);
        ImageIO.write(rendered, "png", out);
        // Set only after the PNG is written, so it is true only for a complete temporary file.
        deleteFileAfterClose = true;
        return out;
    }

    /** @return true when the last perspective found is volatile: the caller deletes its file */
    public boolean isDeleteFileAfterClose() {
        return deleteFileAfterClose;
    }
}
