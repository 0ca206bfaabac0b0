package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.page.HtmlWriteContent;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * A chart placed on a page: one box of the given size at an offset, painted by a chart painter.
 */
public class ClippedChartPage extends AbstractClippedPage {

    private BaseChartPainter painter;
    private UNIT width;
    private UNIT height;
    /**
     * Resolution for the content size in pixels; 96 until deriveResolution changes it.
     */
    private int dpi = 96;

    public ClippedChartPage(BaseChartPainter painter, UNIT width, UNIT height, UNIT offsetX, UNIT offsetY, int x, int y) {
        this.painter = painter;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }

    public void writeHTML(HtmlWriteContent union, Tag parentTag, Rectangle2D bounds, Repository repo) {
        // The HTML size uses the repository's resolution, not the dpi field.
        union.writeChartContent(parentTag, painter, this,
                new Dimension(width.toPixI(repo.getResolution()), height.toPixI(repo.getResolution())));
    }

    public UNIT getActualWidth() {
        return width;
    }

    public UNIT getActualHeight() {
        return height;
    }

    public int getContentWidth() {
        return width.toPixI(dpi);
    }

    public int getContentHeight() {
        return height.toPixI(dpi);
    }

    public void writeXML(XMLPrintWriter writer) {
        // One element with its place, offset and size in FU; the painter is not written.
        writer.startTAG(XML_TAG_CHART).attr("x", x).attr("y", y).attr("offsetX", offsetX.toFU())
                .attr("offsetY", offsetY.toFU()).attr("width", width.toFU()).attr("height", height.toFU()).end();
    }

    public void deriveResolution(int dpi) {
        this.dpi = dpi;
    }

    public Iterator floatIterator() {
        // A chart holds no cells or float elements, so these iterators are always empty.
        return Collections.EMPTY_LIST.iterator();
    }

    public Iterator cellIterator() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * The chart fills one column and one row of its full size; any other index has zero size.
     */
    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return 1;
    }

    public Iterator getRow(int row) {
        return Collections.EMPTY_LIST.iterator();
    }

    public FU getColumnWidth(int column) {
        return column == 0 ? FU.getInstance(width.toFU()) : FU.ZERO;
    }

    public FU getRowHeight(int row) {
        return row == 0 ? FU.getInstance(height.toFU()) : FU.ZERO;
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        // One entry: the width in pixels at the current dpi, worked out anew on each call.
        DynamicPixList l = new DynamicPixList(0, 1);
        l.set(0, getContentWidth());
        return l;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        DynamicPixList l = new DynamicPixList(0, 1);
        l.set(0, getContentHeight());
        return l;
    }

    /**
     * The pixel lists always come from the size, so the lists given here are ignored.
     */
    public void setColumnWidthDynamicPixList(DynamicPixList columnDynamicPixList) {
    }

    public void setRowHeightDynamicPixList(DynamicPixList rowHeighDynamicPixList) {
    }
}
