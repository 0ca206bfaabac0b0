package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws the legend items one under the other, icon then label.
 */
public class LegendGlyph implements Glyph {

    private static final int ICON = 10;
    private static final int GAP = 4;

    private LegendItem[] items = new LegendItem[0];
    private TextAttr textAttr = new TextAttr(FRFont.getInstance("SansSerif", Font.PLAIN, 9));
    private Rectangle2D bounds = new Rectangle2D.Double();

    public LegendGlyph() {
    }

    public LegendGlyph(LegendItem[] items) {
        // A null array becomes an empty one, so the item count and every loop over items can rely
        // on a non-null array.
        this.items = items == null ? new LegendItem[0] : items;
    }

    public LegendItem[] getItems() {
        return items;
    }

    public int getItemCount() {
        return items.length;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * The width and height the items need.
     */
    public Dimension2D preferredSize(int resolution) {
        double w = 0, h = 0;
        for (int i = 0; i < items.length; i++) {
            Dimension2D d = GlyphUtils.calculateTextDimensionWithNoRotation(items[i].getLabel(), textAttr, resolution);
            // The width is that of the widest row: icon, gap, label. Each row is as tall as the
            // taller of icon and label, plus a gap. Two 30x12 labels give w = 44 and h = 32.
            w = Math.max(w, ICON + GAP + d.getWidth());
            h += Math.max(ICON, d.getHeight()) + GAP;
        }
        // With the outer gaps, the two rows above come to 52 by 36. An empty legend is 0 wide but
        // still GAP tall.
        return new com.fr.base.DoubleDimension2D(items.length == 0 ? 0 : w + 2 * GAP, h + GAP);
    }

    public void draw(Graphics g, int resolution) {
        if (items.length == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Font font = (Font) textAttr.getFRFont().applyResolutionNP(resolution);
        // Starts one GAP down, matching the extra GAP added to the height in preferredSize.
        double y = bounds.getY() + GAP;
        for (int i = 0; i < items.length; i++) {
            Dimension2D d = GlyphUtils.calculateTextDimensionWithNoRotation(items[i].getLabel(), textAttr, resolution);
            double rowHeight = Math.max(ICON, d.getHeight());
            if (items[i].getLineMarkerIcon() != null) {
                // The icon is centred vertically in its row.
                items[i].getLineMarkerIcon().paint(g2d, new Rectangle2D.Double(bounds.getX() + GAP, y + (rowHeight - ICON) / 2, ICON, ICON));
            }
            g2d.setColor(Color.darkGray);
            g2d.setFont(font);
            if (items[i].getLabel() != null) {
                // Text starts after gap, icon, gap. The baseline sits size/2.8 below the row's
                // centre.
                g2d.drawString(items[i].getLabel(), (float) (bounds.getX() + GAP * 2 + ICON), (float) (y + rowHeight / 2 + font.getSize2D() / 2.8));
            }
            // Advances by the same row height preferredSize adds, so the drawing stays within the
            // measured size.
            y += rowHeight + GAP;
        }
    }

    public JSONArray toJSONArray() throws JSONException {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < items.length; i++) {
            ja.put(new JSONObject().put("label", items[i].getLabel()));
        }
        return ja;
    }
}
