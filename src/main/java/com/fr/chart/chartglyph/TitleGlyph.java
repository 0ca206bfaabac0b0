package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws the chart title centred in its bounds.
 */
public class TitleGlyph implements Glyph {

    private String text;
    private TextAttr textAttr = new TextAttr(FRFont.getInstance("SansSerif", Font.BOLD, 12));
    private Rectangle2D bounds = new Rectangle2D.Double();

    public TitleGlyph(String text) {
        this.text = text;
    }

    public TitleGlyph(String text, TextAttr textAttr) {
        this.text = text;
        // A null attribute or one without a font keeps the bold 12 default, because draw reads the
        // font without a null check.
        if (textAttr != null && textAttr.getFRFont() != null) {
            this.textAttr = textAttr;
        }
    }

    public String getText() {
        return text;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public Dimension2D preferredSize(int resolution) {
        return GlyphUtils.calculateTextDimensionWithNoRotation(text, textAttr, resolution);
    }

    public void draw(Graphics g, int resolution) {
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Font font = (Font) textAttr.getFRFont().applyResolutionNP(resolution);
        g2d.setFont(font);
        Color color = textAttr.getFRFont().getForeground();
        // A font without a foreground draws black.
        g2d.setColor(color == null ? Color.black : color);
        Dimension2D d = preferredSize(resolution);
        // x centres the measured width; y puts the baseline a font size / 2.8 below the centre,
        // e.g. a 12 pt font with centre 50 draws at y ≈ 54.3.
        g2d.drawString(text, (float) (bounds.getCenterX() - d.getWidth() / 2),
                (float) (bounds.getCenterY() + font.getSize2D() / 2.8));
    }
}
