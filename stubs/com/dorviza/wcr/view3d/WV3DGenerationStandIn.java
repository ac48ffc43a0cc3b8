package com.dorviza.wcr.view3d;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WV3DGeneration.exe, the native program that builds the 3D scene of a sheet. It
 * cannot be had here; the script "native_wv3ds\WV3DGeneration.exe" in the working directory runs
 * this class with the program's arguments: -o "output folder" -w width -h height -a angle. It
 * writes FlatSheet.json (angle 0 or less) or CurvedSheet.json (the sheet bent by the angle, in
 * degrees, along its width) into the output folder, in the scene form of
 * View3DTMBean.DEFAULT_FLATSHEET. Exit codes: 50 (scene export error) for a size that is not a
 * positive number, 10 (error saving file) when the file cannot be written.
 */
public final class WV3DGenerationStandIn {

    private static final String SCENE = "{\"AssetType\":\"Scene\",\"Assets\":{\"$NAME\":{\"LinkIdentifier\":\"\",\"Children\":\"\","
            + "\"AssetType\":\"Mesh\",\"AssetSubType\":\"$NAME\",\"Properties\":{\"sources\":{"
            + "\"Geometry-positions\":{\"format\":\"XYZ\",\"stride\":\"3\",\"values\":[$POSITIONS],\"count\":\"$VERTICES\"},"
            + "\"Geometry-texcoords\":{\"format\":\"ST\",\"stride\":\"2\",\"values\":[$TEXCOORDS],\"count\":\"$VERTICES\"}},"
            + "\"triangles\":{\"SurfaceID\":{\"winding\":\"CW\",\"topology\":\"TRIANGLE_SOUP\",\"input\":{"
            + "\"position\":{\"source\":\"Geometry-positions\",\"indices\":[$INDICES]},"
            + "\"texcoord\":{\"source\":\"Geometry-texcoords\",\"indices\":[$INDICES]},"
            + "\"normal\":{\"smooth\":\"true\"}},\"count\":\"$TRIANGLES\"}}}},"
            + "\"front\":$MATERIAL,\"back\":$MATERIAL},"
            + "\"Properties\":{\"rendering_quality\":\"Visualizer\",\"environment_name\":\"Office\"},"
            + "\"Children\":{\"$NAME_Instance\":{\"AssetRef\":\"$NAME\",\"LinkIdentifier\":\"\",\"AssetReferenceProperties\":{"
            + "\"x\":\"0\",\"y\":\"0\",\"z\":\"0\",\"orientation_matrix\":[\"1\",\"0\",\"0\",\"0\",\"1\",\"0\",\"0\",\"0\",\"1\"],"
            + "\"materialmap\":{\"SurfaceID\":[\"front\",\"back\"]}}}}}";

    private static final String MATERIAL = "{\"AssetType\":\"Material\",\"LinkIdentifer\":\"\",\"Properties\":{"
            + "\"reflectance_model\":\"Visualizer\",\"double_sided\":\"true\",\"front\":{\"diffuse\":[\"1\",\"1\",\"1\"],"
            + "\"specular\":[\"1\",\"1\",\"1\"],\"ambient\":[\"1\",\"1\",\"1\"],\"emission\":[\"1\",\"1\",\"1\"],"
            + "\"shininess\":\"0.5\"},\"opacity\":\"0.5\",\"absorbency\":\"0\",\"metallic\":\"0\"}}";

    /** The curved sheet gets one segment per this many degrees of its angle. */
    private static final double DEGREES_PER_SEGMENT = 5;

    private WV3DGenerationStandIn() {
    }

    public static void main(String[] args) {
        String out = null;
        double width = Double.NaN;
        double height = Double.NaN;
        double angle = 0;
        try {
            for (int i = 0; i + 1 < args.length; i += 2) {
                String value = args[i + 1].replace("\"", "");
                switch (args[i]) {
                    case "-o": out = value; break;
                    case "-w": width = Double.parseDouble(value); break;
                    case "-h": height = Double.parseDouble(value); break;
                    case "-a": angle = Double.parseDouble(value); break;
                    default: break;
                }
            }
        } catch (NumberFormatException e) {
            width = Double.NaN;
        }
        if (!(width > 0) || !(height > 0)) {
            System.err.println("The sheet needs a positive width and height");
            System.exit(50);
        }
        String name = angle > 0 ? "CurvedSheet" : "FlatSheet";
        try {
            Files.write(new File(out, name + ".json").toPath(), scene(name, width, height, angle).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            System.err.println("Cannot save the scene: " + e);
            System.exit(10);
        }
    }

    /**
     * The sheet stands in the y-z plane: its width along y, its height along z. Curved, its width
     * follows an arc of the angle that bends towards x. The vertices go round the sheet: the top
     * edge from y = 0, then the bottom edge back; two triangles per segment.
     */
    static String scene(String name, double width, double height, double angle) {
        int segments = angle > 0 ? Math.max(2, (int) Math.ceil(angle / DEGREES_PER_SEGMENT)) : 1;
        double radians = Math.toRadians(angle);
        List<String> positions = new ArrayList<>();
        List<String> texcoords = new ArrayList<>();
        for (int v = 0; v < 2 * (segments + 1); v++) {
            boolean top = v <= segments;
            int column = top ? v : 2 * segments + 1 - v;
            double t = (double) column / segments;
            double x = angle > 0 ? width / radians * (1 - Math.cos(t * radians)) : 0;
            double y = angle > 0 ? width / radians * Math.sin(t * radians) : t * width;
            positions.add(number(x));
            positions.add(number(y));
            positions.add(number(top ? height : 0));
            texcoords.add(top ? "\"0\"" : "\"1\"");
            texcoords.add(number(t));
        }
        List<String> indices = new ArrayList<>();
        for (int i = 0; i < segments; i++) {
            int[] quad = { i, i + 1, 2 * segments - i, 2 * segments + 1 - i };
            for (int corner : new int[] { 0, 1, 2, 0, 2, 3 }) {
                indices.add("\"" + quad[corner] + "\"");
            }
        }
        return SCENE.replace("$MATERIAL", MATERIAL).replace("$NAME", name).replace("$POSITIONS", String.join(",", positions))
                .replace("$TEXCOORDS", String.join(",", texcoords)).replace("$INDICES", String.join(",", indices))
                .replace("$VERTICES", String.valueOf(2 * (segments + 1))).replace("$TRIANGLES", String.valueOf(2 * segments));
    }

    private static String number(double value) {
        BigDecimal rounded = BigDecimal.valueOf(Math.round(value * 10000) / 10000.0).stripTrailingZeros();
        return "\"" + (rounded.signum() == 0 ? "0" : rounded.toPlainString()) + "\"";
    }
}
