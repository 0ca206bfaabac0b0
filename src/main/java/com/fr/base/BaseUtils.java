package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.web.Repository;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

/**
 * Common helpers of the base package.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * A deep copy where the object can be cloned: FCloneable and public clone methods are used,
     * immutable values (strings, numbers...) are returned as they are.
     */
    public static Object cloneObject(Object object) throws CloneNotSupportedException {
        if (object == null) {
            return null;
        }
        if (object instanceof FCloneable) {
            return ((FCloneable) object).clone();
        }
        if (object instanceof Object[]) {
            Object[] src = (Object[]) object;
            // Array.newInstance keeps the component type, so a String[] comes back as a String[]
            // and callers can cast it back.
            Object[] dest = (Object[]) java.lang.reflect.Array.newInstance(src.getClass().getComponentType(), src.length);
            for (int i = 0; i < src.length; i++) {
                dest[i] = cloneObject(src[i]);
            }
            return dest;
        }
        if (object instanceof Cloneable) {
            try {
                // getMethod finds only a public clone. A Cloneable class with a protected clone
                // lands in the catch and is returned itself. For arrays of primitives getMethod
                // finds no clone, so the same array comes back.
                Method m = object.getClass().getMethod("clone", new Class[0]);
                return m.invoke(object, new Object[0]);
            } catch (Exception e) {
                // Any failure, including an exception thrown by clone, gives back the original,
                // shared object.
                return object;
            }
        }
        return object;
    }

    /**
     * The value of a request parameter, cjk-decoded (see CodeUtils.cjkDecode); when no parameter
     * has the exact name, one whose name differs only in case is taken. Null when there is none.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        if (req == null || name == null) {
            return null;
        }
        String value = req.getParameter(name);
        // The case-insensitive search runs only when the exact name is missing; the first match in
        // the request's name order wins.
        if (value == null) {
            Enumeration names = req.getParameterNames();
            while (names != null && names.hasMoreElements()) {
                String other = (String) names.nextElement();
                if (name.equalsIgnoreCase(other)) {
                    value = req.getParameter(other);
                    break;
                }
            }
        }
        return CodeUtils.cjkDecode(value);
    }

    /**
     * The URL path of the servlet that answers the request, e.g. "/WebReport/ReportServer".
     */
    public static String createServletURL(HttpServletRequest req) {
        String path = req.getServletPath();
        // Null is read as "", so the result never holds the text "null".
        if (path == null) {
            path = "";
        }
        return req.getContextPath() + path;
    }

    /**
     * Writes the image in the format (e.g. "png") to the stream, which stays open.
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        if (image == null) {
            return;
        }
        BufferedImage buffered;
        // JPEG has no alpha, so even a BufferedImage is redrawn onto an opaque RGB image.
        if (image instanceof BufferedImage && !"jpg".equalsIgnoreCase(format) && !"jpeg".equalsIgnoreCase(format)) {
            buffered = (BufferedImage) image;
        } else {
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            boolean opaque = "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format) || "bmp".equalsIgnoreCase(format);
            buffered = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            if (opaque) {
                // The white fill makes transparent pixels white instead of black in the opaque
                // image.
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, w, h);
            }
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        try {
            // When no writer fits the format, ImageIO.write returns false and the stream gets
            // nothing, with nothing logged.
            ImageIO.write(buffered, format, out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Reads an image (png, jpeg, gif, bmp) from the stream; null when it holds none.
     */
    public static BufferedImage readImage(InputStream in) {
        try {
            // ImageIO.read returns null when no reader recognises the data, and it does not close
            // the stream; the caller still owns it.
            return in == null ? null : ImageIO.read(in);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Opens a resource of the program (e.g. "/com/fr/web/core/js/i18n.js"), or null when there is
     * none.
     */
    public static InputStream readResource(String path) {
        if (path == null) {
            return null;
        }
        // The path is made absolute from the classpath root, not relative to com/fr/base:
        // "com\fr\x.js" becomes "/com/fr/x.js".
        String p = path.replace('\\', '/');
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        return BaseUtils.class.getResourceAsStream(p);
    }

    /**
     * The text (UTF-8) of a resource of the program, or "" when there is none.
     */
    public static String readResourceAsString(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            return "";
        }
        try {
            return Utils.inputStream2String(in, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The hyperlinks of the group as the browser's FR.doHyperlink takes them:
     * {"data":[{"name":..., "data": script}, ...]}.
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repo) throws JSONException {
        JSONArray links = new JSONArray();
        for (int i = 0; group != null && i < group.size(); i++) {
            NameJavaScript njs = group.getNameHyperlink(i);
            JSONObject link = new JSONObject();
            link.put("name", njs.getName() == null ? "" : njs.getName());
            link.put("data", njs.getJavaScript().createJS(repo));
            links.put(link);
        }
        JSONObject jo = new JSONObject();
        jo.put("data", links);
        return jo.toString();
    }

    /**
     * The JSON text with every char above 127 written as \\uXXXX, so it survives any charset.
     */
    public static String jsonEncode(JSONObject jo) {
        return asciiOnly(jo.toString());
    }

    /**
     * The JSON text with every char above 127 written as \\uXXXX, so it survives any charset.
     */
    public static String jsonEncode(JSONArray ja) {
        return asciiOnly(ja.toString());
    }

    private static String asciiOnly(String text) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The names of the printers of this machine.
     */
    public static String[] getSystemPrinterNameArray() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        // No printers gives an empty array, never null.
        String[] names = new String[services == null ? 0 : services.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    /**
     * The rows of the list (each a Collection or an array) as a two-dimensional array.
     */
    public static Object[][] list2Array2D(ArrayList list) {
        Object[][] result = new Object[list.size()][];
        for (int i = 0; i < result.length; i++) {
            Object row = list.get(i);
            if (row instanceof Collection) {
                result[i] = ((Collection) row).toArray();
            } else if (row instanceof Object[]) {
                // An array row is used as it is, not copied, so changing the result changes the
                // row in the list.
                result[i] = (Object[]) row;
            } else {
                // Any other value, null too, becomes a one-cell row.
                result[i] = new Object[]{row};
            }
        }
        return result;
    }

    /**
     * The different values of a column, in the order they first come.
     */
    public static Object[] getDistinctValues(DataModel model, int column) throws TableDataException {
        Set values = new LinkedHashSet();
        int rows = model.getRowCount();
        for (int r = 0; r < rows; r++) {
            // Duplicates are found by equals, so Integer 1 and Long 1 both stay; several nulls
            // count once.
            values.add(model.getValueAt(r, column));
        }
        return values.toArray();
    }

    /**
     * Draws text in the box (0, 0, width, height) with the style's font and colour (scaled to the
     * resolution), placed by its alignments and turned counter-clockwise by its rotation around
     * the text's centre.
     */
    public static void drawStringStyleInRotation(Graphics2D g, int width, int height, String text,
                                                 Style style, int resolution) {
        if (text == null || text.length() == 0 || style == null) {
            return;
        }
        java.awt.Font oldFont = g.getFont();
        java.awt.Paint oldPaint = g.getPaint();
        com.fr.general.FRFont frFont = style.getFRFont();
        java.awt.Font font = frFont.applyResolutionNP(resolution);
        g.setFont(font);
        g.setPaint(frFont.getForeground());
        java.awt.font.FontRenderContext frc = g.getFontRenderContext();
        java.awt.font.LineMetrics lm = font.getLineMetrics(text, frc);
        double textWidth = font.getStringBounds(text, frc).getWidth();
        double textHeight = lm.getHeight();
        int rotation = style.getRotation();
        // dim is the box of the rotated text, and the alignments place that box, not the unrotated
        // text.
        java.awt.geom.Dimension2D dim = GraphHelper.stringDimensionWithRotation(text, font, rotation, frc);
        double x;
        int hAlign = style.getHorizontalAlignment();
        if (hAlign == Style.ALIGN_RIGHT) {
            x = width - style.getPaddingRight() - dim.getWidth();
        } else if (hAlign == Style.ALIGN_CENTER) {
            x = (width - dim.getWidth()) / 2;
        } else {
            x = style.getPaddingLeft();
        }
        double y;
        int vAlign = style.getVerticalAlignment();
        // Vertical placement ignores the paddings; only left and right alignment use them, and
        // centring uses neither.
        if (vAlign == Style.VERTICAL_TOP) {
            y = 0;
        } else if (vAlign == Style.VERTICAL_BOTTOM) {
            y = height - dim.getHeight();
        } else {
            y = (height - dim.getHeight()) / 2;
        }
        java.awt.geom.AffineTransform old = g.getTransform();
        // Moving the origin to the box's centre first makes the rotation turn around that centre.
        // Java2D turns clockwise on screen for a positive angle because y grows downwards, hence
        // the minus.
        g.translate(x + dim.getWidth() / 2, y + dim.getHeight() / 2);
        g.rotate(-Math.toRadians(rotation));
        // This baseline puts the text's vertical centre at the origin: with ascent 10 and height
        // 14 the baseline is at 3, the top at -7 and the bottom at 7.
        g.drawString(text, (float) (-textWidth / 2), (float) (lm.getAscent() - textHeight / 2));
        // The caller's transform, font and paint are restored, so drawing afterwards is unchanged.
        g.setTransform(old);
        g.setFont(oldFont);
        g.setPaint(oldPaint);
    }

    /**
     * The horizontal alignment of the style (Style.ALIGN_LEFT for none).
     */
    public static int getAlignment4Horizontal(Style style) {
        return style == null ? Style.ALIGN_LEFT : style.getHorizontalAlignment();
    }

    /**
     * The cell a name such as "B3" names; an invalid name gives ColumnRow.valueOf(-1, -1).
     */
    public static ColumnRow convertCellStringToColumnRow(String cell) {
        return ColumnRow.valueOf(cell);
    }
}
