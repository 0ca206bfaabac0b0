package com.fr.chart.base;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import org.json.JSONArray;

import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;

/**
 * Helpers that turn chart images and shapes into what the browser draws.
 */
public class ChartBaseUtils {

    private ChartBaseUtils() {
    }

    /**
     * The image as base64 PNG text, to embed in a page.
     */
    public static String addImageAsEmb(Image image) {
        // On an encoding failure the error is logged and an empty string returned, so callers get
        // no exception.
        try {
            return Base64.encode(image, "png");
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * The path as canvas commands: each entry is an array whose first item is the command
     * ("M" move, "L" line, "Q" quad, "C" cubic, "Z" close) followed by its coordinates.
     */
    public static JSONArray generalPath2JS(GeneralPath path) {
        JSONArray commands = new JSONArray();
        // A null path gives an empty array rather than an error.
        if (path == null) {
            return commands;
        }
        // Six slots is the most any segment fills: a cubic has three points.
        double[] coords = new double[6];
        // A null transform gives the coordinates as stored in the path.
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            JSONArray command = new JSONArray();
            int count;
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    command.put("M");
                    count = 2;
                    break;
                case PathIterator.SEG_LINETO:
                    command.put("L");
                    count = 2;
                    break;
                case PathIterator.SEG_QUADTO:
                    command.put("Q");
                    count = 4;
                    break;
                case PathIterator.SEG_CUBICTO:
                    command.put("C");
                    count = 6;
                    break;
                // This covers SEG_CLOSE, which carries no coordinates.
                default:
                    command.put("Z");
                    count = 0;
            }
            for (int i = 0; i < count; i++) {
                // Rounds to two decimals: 12.3456 becomes 1234.56, then 1235, then 12.35.
                command.put(Math.round(coords[i] * 100) / 100.0);
            }
            commands.put(command);
        }
        return commands;
    }
}
