package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PagePainterProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Iterator;

/**
 * Paints a report page onto a graphics: the cells of each clipped page with their background,
 * borders and shown text, and the float elements' text.
 */
public class PagePainter implements PagePainterProvider {

    private ReportPageProvider page;
    private Graphics2D g;
    private int dpi;

    public PagePainter(ReportPageProvider page, Graphics2D g, int dpi) {
        this.page = page;
        this.g = g;
        this.dpi = dpi;
    }

    /**
     * Paints every clipped page of the page, each at its offset inside the margins.
     */
    public void convert() {
        int left = page.getMarginLeft().toPixI(dpi);
        int top = page.getMarginTop().toPixI(dpi);
        // The header height is added so the cells start below the header band, which
        // ReportPage.paint draws from the top margin down.
        if (page.getReportSettings() != null && page.getReportSettings().getHeaderHeight() != null) {
            top += page.getReportSettings().getHeaderHeight().toPixI(dpi);
        }
        ClippedPageProvider[] pages = page.getPages();
        for (int i = 0; i < pages.length; i++) {
            ClippedPageProvider pcp = pages[i];
            // The clipped page is brought to dpi before its offsets and its column and row pixel
            // lists are read below.
            pcp.deriveResolution(dpi);
            int x = left + pcp.getOffsetX().toPixI(dpi);
            int y = top + pcp.getOffsetY().toPixI(dpi);
            prepareCell(pcp, pcp.getColumnWidthDynamicPixList(), pcp.getRowHeightDynamicPixList(), x, y);
            prepareFloat(pcp, pcp.getColumnWidthDynamicPixList(), pcp.getRowHeightDynamicPixList(), x, y);
        }
    }

    public void prepareCell(ClippedPageProvider pcp, DynamicNumberList columnlist, DynamicNumberList rowlist, int x2, int y2) {
        Iterator it = pcp.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // The box starts after the columns and rows before the cell, and covers its span; a
            // cell at column 1 with span 2 takes the range from 1 to 3, so columns 1 and 2.
            Rectangle r = new Rectangle(x2 + columnlist.getRangeValueFromZero(ce.getColumn()),
                    y2 + rowlist.getRangeValueFromZero(ce.getRow()),
                    columnlist.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()),
                    rowlist.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()));
            // A box with no width or height paints nothing, not even its background or borders.
            if (r.width <= 0 || r.height <= 0) {
                continue;
            }
            Style style = ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle();
            paintCell(g, r, ce.getShowValue(), style, dpi);
        }
    }

    public void prepareFloat(ClippedPageProvider pcp, DynamicNumberList columnlist, DynamicNumberList rowlist, int x, int y) {
        Iterator it = pcp.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            // A float sits at its anchor cell's corner, moved by its left and top distances;
            // unlike cells, a float of zero size is still passed to paintCell.
            int fx = x + columnlist.getRangeValueFromZero(fe.getColumn()) + fe.getLeftDistance().toPixI(dpi);
            int fy = y + rowlist.getRangeValueFromZero(fe.getRow()) + fe.getTopDistance().toPixI(dpi);
            Rectangle r = new Rectangle(fx, fy, fe.getWidth().toPixI(dpi), fe.getHeight().toPixI(dpi));
            paintCell(g, r, fe.getValue(), fe.getStyle() == null ? Style.DEFAULT_STYLE : fe.getStyle(), dpi);
        }
    }

    /**
     * Paints one box: background, the borders that are set, and the value as text clipped to it.
     */
    public static void paintCell(Graphics2D g, Rectangle r, Object value, Style style) {
        // With no dpi given, 96 is used.
        paintCell(g, r, value, style, 96);
    }

    static void paintCell(Graphics2D g, Rectangle r, Object value, Style style, int dpi) {
        // Clip, colour and font are put back at the end, because borders and text change them and
        // the same graphics goes on to paint the next box.
        Shape oldClip = g.getClip();
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        if (style.getBackground() != null) {
            style.getBackground().paint(g, r);
        }
        // Borders are drawn after the background so they stay on top of it; a border of 0 is
        // skipped in paintBorder.
        paintBorder(g, style.getBorderTop(), style.getBorderTopColor(), r.x, r.y, r.x + r.width, r.y);
        paintBorder(g, style.getBorderBottom(), style.getBorderBottomColor(), r.x, r.y + r.height, r.x + r.width, r.y + r.height);
        paintBorder(g, style.getBorderLeft(), style.getBorderLeftColor(), r.x, r.y, r.x, r.y + r.height);
        paintBorder(g, style.getBorderRight(), style.getBorderRightColor(), r.x + r.width, r.y, r.x + r.width, r.y + r.height);
        if (value instanceof Painter) {
            // a value that draws itself (a computed chart) fills the box
            Graphics2D cg = (Graphics2D) g.create(r.x, r.y, r.width, r.height);
            ((Painter) value).paint(cg, r.width, r.height, dpi, style);
            cg.dispose();
        } else if (value instanceof Image) {
            g.drawImage((Image) value, r.x, r.y, r.width, r.height, null);
        } else if (value != null) {
            String text = CellHtmlWriter.valueText(value, style);
            // The clip narrows the current clip to the box, so long text is cut at the box edge;
            // it is put back below.
            g.clip(r);
            if (style.getFRFont() != null) {
                g.setFont(style.getFRFont());
                g.setColor(style.getFRFont().getForeground() == null ? Color.black : style.getFRFont().getForeground());
            } else {
                g.setColor(Color.black);
            }
            int width = g.getFontMetrics().stringWidth(text);
            int tx;
            switch (style.getHorizontalAlignment()) {
                case Style.ALIGN_CENTER:
                    // For a box 100 wide and text 60 wide, the text starts 20 in.
                    tx = r.x + (r.width - width) / 2;
                    break;
                case Style.ALIGN_RIGHT:
                    // The 2 pixel gap keeps right-aligned text off the right border; left text
                    // gets the same gap.
                    tx = r.x + r.width - width - 2;
                    break;
                default:
                    tx = r.x + 2;
            }
            // The baseline centres the text between ascent and descent; with height 20, ascent 12
            // and descent 3 it lies at r.y + 14.
            int ty = r.y + (r.height + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
            g.drawString(text, tx, ty);
        }
        g.setClip(oldClip);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    private static void paintBorder(Graphics2D g, int border, Color color, int x1, int y1, int x2, int y2) {
        // A border of 0 means none; any other value draws the same line in the graphics' current
        // stroke.
        if (border == 0) {
            return;
        }
        g.setColor(color == null ? Color.black : color);
        g.drawLine(x1, y1, x2, y2);
    }
}
