package com.fr.page;

import com.fr.base.BaseXMLUtils;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.page.HtmlWriteContent;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The part of an element case shown on one page: the rows and columns of the given ranges,
 * renumbered from 0, with the cells and float elements that start in them.
 */
public class ClippedECPage extends AbstractClippedPage implements ElementGetter {

    /**
     * Resolution of the pixel lists until deriveResolution is called with another.
     */
    private static final int DEFAULT_DPI = 96;

    private Report report;
    private ElementCase source;
    private PaperSettingProvider paperSetting;
    private FT[] rowFTs;
    private FT[] columnFTs;

    /**
     * Local row i shows source row rowIndex[i]; the ranges follow one another, so a source row can
     * appear twice.
     */
    private int[] rowIndex;
    private int[] columnIndex;
    private List cells = new ArrayList();
    private Map cellMap = new HashMap();
    private List floats = new ArrayList();
    private DynamicPixList columnPix;
    private DynamicPixList rowPix;

    /**
     * A page of a poly block, placed at offsetX, offsetY on the page.
     */
    public ClippedECPage(ResultReport report, ResultElementCase block, int columnFrom,
                         PaperSettingProvider paperSetting, FT[] rowFTs, FT[] columnFTs,
                         UNIT offsetX, UNIT offsetY, int x, int y) {
        this((Report) report, (ElementCase) block, columnFrom, paperSetting, rowFTs, columnFTs, x, y);
        // A null offset counts as zero, so writeXML can always call toFU on it.
        this.offsetX = offsetX == null ? FU.ZERO : offsetX;
        this.offsetY = offsetY == null ? FU.ZERO : offsetY;
    }

    /**
     * Page x (across) and y (down) of report, holding the rows of rowFTs and the columns of
     * columnFTs, one range after another.
     */
    public ClippedECPage(Report report, ElementCase source, int columnFrom,
                         PaperSettingProvider paperSetting, FT[] rowFTs, FT[] columnFTs, int x, int y) {
        this.report = report;
        this.source = source;
        this.paperSetting = paperSetting;
        this.rowFTs = rowFTs;
        this.columnFTs = columnFTs;
        this.x = x;
        this.y = y;
        this.offsetX = FU.ZERO;
        this.offsetY = FU.ZERO;
        // Both index arrays must exist before clip and deriveResolution, which read widths and
        // heights through them.
        this.rowIndex = toIndex(rowFTs);
        this.columnIndex = toIndex(columnFTs);
        clip();
        deriveResolution(DEFAULT_DPI);
    }

    /**
     * Ranges are half open, from inclusive, to exclusive. Example: [2,5) and [8,10) give
     * {2,3,4,8,9}. A range with to not above from adds nothing.
     */
    private static int[] toIndex(FT[] fts) {
        int n = 0;
        for (int i = 0; i < fts.length; i++) {
            n += Math.max(fts[i].getTo() - fts[i].getFrom(), 0);
        }
        int[] idx = new int[n];
        int k = 0;
        for (int i = 0; i < fts.length; i++) {
            for (int j = fts[i].getFrom(); j < fts[i].getTo(); j++) {
                idx[k++] = j;
            }
        }
        return idx;
    }

    /**
     * Maps a source index to its first local position; when a source row appears twice, elements
     * start only at the first.
     */
    private static Map toLocal(int[] index) {
        Map m = new HashMap();
        for (int i = 0; i < index.length; i++) {
            Integer key = new Integer(index[i]);
            if (!m.containsKey(key)) {
                m.put(key, new Integer(i));
            }
        }
        return m;
    }

    private void clip() {
        Map localRow = toLocal(rowIndex);
        Map localColumn = toLocal(columnIndex);
        Iterator it = source.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            Integer r = (Integer) localRow.get(new Integer(ce.getRow()));
            Integer c = (Integer) localColumn.get(new Integer(ce.getColumn()));
            // A cell whose top-left row or column is not on this page is left out, even when its
            // span reaches onto it.
            if (r == null || c == null) {
                continue;
            }
            // Spans are cut to the run of consecutive source rows and columns that this page
            // holds.
            int rowSpan = span(rowIndex, r.intValue(), ce.getRowSpan());
            int columnSpan = span(columnIndex, c.intValue(), ce.getColumnSpan());
            CellElement local = ce.deriveCellElement(c.intValue(), r.intValue(), columnSpan, rowSpan);
            cells.add(local);
            // Keyed as "column,row" in local numbers, the same key getCellElement builds.
            cellMap.put(c + "," + r, local);
        }
        Iterator fit = source.floatIterator();
        while (fit.hasNext()) {
            FloatElement fe = (FloatElement) fit.next();
            Integer r = (Integer) localRow.get(new Integer(fe.getRow()));
            Integer c = (Integer) localColumn.get(new Integer(fe.getColumn()));
            if (r != null && c != null) {
                // anchored on the page's own row and column numbers, as its cells are
                try {
                    FloatElement local = (FloatElement) fe.clone();
                    local.setRow(r.intValue());
                    local.setColumn(c.intValue());
                    // and placed from the page's top left corner, where the web page puts it
                    long x = fe.getLeftDistance().toFU(), y = fe.getTopDistance().toFU();
                    // Example: a float at local column 2 with left distance 10, after columns of
                    // 100 and 50 FU, is placed at 160 FU.
                    for (int i = 0; i < c.intValue(); i++) {
                        x += getColumnWidth(i).toFU();
                    }
                    for (int i = 0; i < r.intValue(); i++) {
                        y += getRowHeight(i).toFU();
                    }
                    local.setLeftDistance_inClippedPage(FU.getInstance(x));
                    local.setTopDistance_inClippedPage(FU.getInstance(y));
                    floats.add(local);
                } catch (CloneNotSupportedException e) {
                    // Rethrown unchecked, so the constructor declares no checked exception.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * How much of span, from local index start, stays on this page with consecutive rows.
     */
    private static int span(int[] index, int start, int span) {
        // At least 1 even for a span of 0 or less. Example: index {2,3,4,8,9}, start 1, span 4
        // gives 2, because index[3] is 8, not 6.
        int n = 1;
        while (n < span && start + n < index.length && index[start + n] == index[start] + n) {
            n++;
        }
        return n;
    }

    public Report getReport() {
        return report;
    }

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public FT[] getRowFTs() {
        return rowFTs;
    }

    public FT[] getColumnFTs() {
        return columnFTs;
    }

    public void writeHTML(HtmlWriteContent union, Tag parentTag, Rectangle2D bounds, Repository repo) {
        union.writeContent(parentTag, this, repo);
    }

    public UNIT getActualWidth() {
        // Sum in FU of all the page's columns, a repeated source column counted each time.
        long w = 0;
        for (int i = 0; i < columnIndex.length; i++) {
            w += getColumnWidth(i).toFU();
        }
        return FU.getInstance(w);
    }

    public UNIT getActualHeight() {
        long h = 0;
        for (int i = 0; i < rowIndex.length; i++) {
            h += getRowHeight(i).toFU();
        }
        return FU.getInstance(h);
    }

    public int getContentWidth() {
        // Taken from the pixel list, which is rounded column by column or may have been set, so it
        // can differ from the actual width in pixels.
        return columnPix.getRangeValueFromZero(columnIndex.length);
    }

    public int getContentHeight() {
        return rowPix.getRangeValueFromZero(rowIndex.length);
    }

    /**
     * Writes the page as its cells, each with its place, size in FU and shown text.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG_EC).attr("x", x).attr("y", y)
                .attr("offsetX", offsetX.toFU()).attr("offsetY", offsetY.toFU());
        // left[i] is the FU from the page's left edge to column i, and the last entry is the full
        // width. Example: widths 100 and 50 give {0, 100, 150}.
        long[] left = new long[columnIndex.length + 1];
        for (int i = 0; i < columnIndex.length; i++) {
            left[i + 1] = left[i] + getColumnWidth(i).toFU();
        }
        long[] top = new long[rowIndex.length + 1];
        for (int i = 0; i < rowIndex.length; i++) {
            top[i + 1] = top[i] + getRowHeight(i).toFU();
        }
        for (int i = 0; i < cells.size(); i++) {
            CellElement ce = (CellElement) cells.get(i);
            int c = ce.getColumn(), r = ce.getRow();
            // Capped at the page's edge so the lookup stays inside left and top.
            int c2 = Math.min(c + ce.getColumnSpan(), columnIndex.length);
            int r2 = Math.min(r + ce.getRowSpan(), rowIndex.length);
            Object v = ce.getShowValue();
            writer.startTAG("C").attr("x", offsetX.toFU() + left[c]).attr("y", offsetY.toFU() + top[r])
                    .attr("w", left[c2] - left[c]).attr("h", top[r2] - top[r]);
            if (ce.getStyle() != null) {
                ce.getStyle().writeXML(writer);
            }
            if (v != null) {
                BaseXMLUtils.writeObject(writer, v);
            }
            writer.end();
        }
        for (int i = 0; i < floats.size(); i++) {
            // a float element is written as a box at its place on the page
            FloatElement fe = (FloatElement) floats.get(i);
            // Placed from the left of its anchor column plus its own left distance, moved by the
            // offset like the cells.
            writer.startTAG("C").attr("x", offsetX.toFU() + left[fe.getColumn()] + fe.getLeftDistance().toFU())
                    .attr("y", offsetY.toFU() + top[fe.getRow()] + fe.getTopDistance().toFU())
                    .attr("w", fe.getWidth().toFU()).attr("h", fe.getHeight().toFU());
            if (fe.getStyle() != null) {
                fe.getStyle().writeXML(writer);
            }
            if (fe.getValue() != null) {
                BaseXMLUtils.writeObject(writer, fe.getValue());
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ClippedECPage c = (ClippedECPage) super.clone();
        // The lists and map are copied so changes to one page's lists leave the other's alone; the
        // elements themselves are shared.
        c.cells = new ArrayList(cells);
        c.cellMap = new HashMap(cellMap);
        c.floats = new ArrayList(floats);
        c.columnPix = (DynamicPixList) columnPix.clone();
        c.rowPix = (DynamicPixList) rowPix.clone();
        return c;
    }

    /**
     * Recomputes the pixel widths and heights at dpi.
     */
    public void deriveResolution(int dpi) {
        // New lists on each call, replacing any set through the setters.
        columnPix = new DynamicPixList(0, columnIndex.length);
        for (int i = 0; i < columnIndex.length; i++) {
            columnPix.set(i, getColumnWidth(i).toPixI(dpi));
        }
        rowPix = new DynamicPixList(0, rowIndex.length);
        for (int i = 0; i < rowIndex.length; i++) {
            rowPix.set(i, getRowHeight(i).toPixI(dpi));
        }
    }

    public Iterator floatIterator() {
        // A read-only view, so callers can't add or remove the page's elements.
        return Collections.unmodifiableList(floats).iterator();
    }

    public Iterator cellIterator() {
        return Collections.unmodifiableList(cells).iterator();
    }

    public CellElement getCellElement(int column, int row) {
        // Uses local numbers; only a cell's top-left position finds it, so a place covered by a
        // span gives null.
        return (CellElement) cellMap.get(column + "," + row);
    }

    public int getColumnCount() {
        return columnIndex.length;
    }

    public int getRowCount() {
        return rowIndex.length;
    }

    /**
     * Only cells that start in the row, found by a scan over all cells.
     */
    public Iterator getRow(int row) {
        List list = new ArrayList();
        for (int i = 0; i < cells.size(); i++) {
            if (((CellElement) cells.get(i)).getRow() == row) {
                list.add(cells.get(i));
            }
        }
        return list.iterator();
    }

    public FU getColumnWidth(int column) {
        // An index outside the page gives zero width rather than an error.
        return column >= 0 && column < columnIndex.length ? source.getColumnWidth(columnIndex[column]) : FU.ZERO;
    }

    public FU getRowHeight(int row) {
        return row >= 0 && row < rowIndex.length ? source.getRowHeight(rowIndex[row]) : FU.ZERO;
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return columnPix;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return rowPix;
    }

    public void setColumnWidthDynamicPixList(DynamicPixList columnDynamicPixList) {
        this.columnPix = columnDynamicPixList;
    }

    public void setRowHeightDynamicPixList(DynamicPixList rowHeightDynamicPixList) {
        this.rowPix = rowHeightDynamicPixList;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        // Page attributes only when the source is an ECReport; otherwise null.
        return source instanceof ECReport ? ((ECReport) source).getReportPageAttr() : null;
    }
}
