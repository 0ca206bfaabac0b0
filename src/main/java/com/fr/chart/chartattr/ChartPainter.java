package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.NameObject;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * The computed charts of a chart collection, ready to paint: one glyph per chart, the selected one
 * shown.
 */
public class ChartPainter extends AbstractChartPainter implements BaseChartPainter {

    private int width = 400;
    private int height = 300;
    /**
     * Never null, since setID maps null to "". It prefixes the session keys made in
     * createJSONConfig.
     */
    private String ID = "";
    private String[] widgetDependenced = new String[0];

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        this.ID = id == null ? "" : id;
    }

    public String[] getWidgetDependenced() {
        return widgetDependenced;
    }

    public void setWidgetDependenced(String[] widgetDependenced) {
        // Null becomes an empty array so toJSONMap always receives an array.
        this.widgetDependenced = widgetDependenced == null ? new String[0] : widgetDependenced;
    }

    public void addNamedGlyph(String name, Object glyph) {
        nameObjectList.add(new NameObject(name, glyph));
    }

    public int getGlyphCount() {
        return nameObjectList.size();
    }

    public String getGlyphName(int index) {
        return ((NameObject) nameObjectList.get(index)).getName();
    }

    public Object getGlyph(int index) {
        return ((NameObject) nameObjectList.get(index)).getObject();
    }

    /**
     * The glyph of the selected chart (the first when the index is out of range), or null.
     */
    public BaseChartGlyph getSelectedGlyph() {
        if (nameObjectList.isEmpty()) {
            return null;
        }
        int index = getSelectedIndex();
        // An out-of-range selection falls back to glyph 0. For example, selection 5 with 3 glyphs
        // shows glyph 0. An entry that is not a glyph gives null.
        Object glyph = getGlyph(index >= 0 && index < getGlyphCount() ? index : 0);
        return glyph instanceof BaseChartGlyph ? (BaseChartGlyph) glyph : null;
    }

    /**
     * Takes the glyphs and size of a newly computed painter, keeping the selection.
     */
    public void refreshWithNewPaint(BaseChartPainter newPainter) {
        // Refreshing from itself would clear the list before copying it and leave it empty.
        if (!(newPainter instanceof ChartPainter) || newPainter == this) {
            return;
        }
        ChartPainter painter = (ChartPainter) newPainter;
        // The list is refilled in place. The selected index and ID are not taken from the new
        // painter.
        nameObjectList.clear();
        nameObjectList.addAll(painter.nameObjectList);
        width = painter.width;
        height = painter.height;
        // The array is shared with the new painter, not copied.
        widgetDependenced = painter.widgetDependenced;
    }

    /**
     * Paints the selected chart into (0, 0, width, height).
     */
    public void paint(Graphics g, int paintWidth, int paintHeight, int resolution, Style style) {
        BaseChartGlyph glyph = getSelectedGlyph();
        if (glyph == null) {
            return;
        }
        // Uses the size passed in, not the width and height fields.
        glyph.setBounds(new Rectangle2D.Double(0, 0, paintWidth, paintHeight));
        // A resolution of 0 or less is drawn at 96.
        glyph.draw(g, resolution > 0 ? resolution : 96);
    }

    /**
     * The selected chart as an image; widthRealHeightRatio is the resolution it is drawn at.
     */
    public BufferedImage toFloatImage(int printWidth, int printHeight, int widthRealHeightRatio) {
        // The image always has the print size. It is returned undrawn when there is no glyph.
        BufferedImage image = GraphHelper.createBufferedImage(printWidth, printHeight, BufferedImage.TYPE_INT_ARGB);
        BaseChartGlyph glyph = getSelectedGlyph();
        if (glyph != null) {
            Image chart = glyph.toImage(printWidth, printHeight, widthRealHeightRatio);
            Graphics2D g = image.createGraphics();
            g.drawImage(chart, 0, 0, null);
            g.dispose();
        }
        return image;
    }

    /**
     * The configuration the browser draws the charts from. The painter and each chart's JSON are
     * kept in the session's chart sources, under "ChartPainter__" + ID and ID + "__index__" + i.
     */
    public JSONObject createJSONConfig(Repository currentRep, int paintWidth, int paintHeight) {
        JSONObject config = new JSONObject();
        try {
            // Without a repository or session nothing is stored, but the config is still built.
            String sessionID = currentRep == null ? null : currentRep.getSessionID();
            if (sessionID != null) {
                ChartWebSource.putChartSource(sessionID, "ChartPainter__" + ID, this);
            }
            JSONArray charts = new JSONArray();
            for (int i = 0; i < getGlyphCount(); i++) {
                // Entries that are not glyphs are skipped without renumbering, so IDs keep the
                // list index. For example, __index__0 and __index__2 remain when entry 1 is not a
                // glyph.
                if (!(getGlyph(i) instanceof BaseChartGlyph)) {
                    continue;
                }
                String chartID = ID + "__index__" + i;
                Map map = ((BaseChartGlyph) getGlyph(i)).toJSONMap(widgetDependenced, paintWidth, paintHeight, currentRep);
                if (sessionID != null) {
                    ChartWebSource.putChartSource(sessionID, chartID, map);
                }
                // Only the chartAttr part goes to the browser; the whole map is what the session
                // keeps.
                charts.put(new JSONObject().put("id", chartID).put("name", getGlyphName(i)).put("chartAttr", map.get("chartAttr")));
            }
            config.put("chartID", ID);
            config.put("selectedIndex", getSelectedIndex());
            config.put("width", paintWidth);
            config.put("height", paintHeight);
            config.put("charts", charts);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return config;
    }

    public void readXML(XMLableReader reader) {
        // The base class reads its own children first.
        super.readXML(reader);
        if (reader.isChildNode() && "PainterAttr".equals(reader.getTagName())) {
            width = reader.getAttrAsInt("width", width);
            height = reader.getAttrAsInt("height", height);
            // A missing ID reads as "", while a missing width or height keeps the current value.
            ID = reader.getAttrAsString("ID", "");
        }
    }

    /**
     * Writes the size and ID; the glyphs are results and are computed again from the template.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("PainterAttr").attr("width", width).attr("height", height).attr("ID", ID).end();
    }
}
