package com.fr.web.core;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the cells of a report (or a rectangle of them) as an html table: a colgroup with the
 * column widths and a tbody with a row per report row; spanned cells get colspan and rowspan.
 */
public class HTMLWriter {

    protected HTMLWriter() {
    }

    public static HTMLWriter getInstance() {
        return new HTMLWriter();
    }

    /**
     * The whole report as one table.
     */
    public Tag writeReportToHtml(WebReportCase wrc, int reportIndex, CellHtmlWriter cellHtmlWriter, Repository repo) {
        return clipReport2Html(wrc, new Rectangle(0, 0, wrc.getColumnCount(), wrc.getRowCount()),
                reportIndex, cellHtmlWriter, repo);
    }

    /**
     * The cells in rect (columns x..x+width-1, rows y..y+height-1) as a table.
     */
    public Tag clipReport2Html(WebReportCase wrc, Rectangle rect, int reportIndex, CellHtmlWriter cellHtmlWriter, Repository repo) {
        return clipReport2Html(wrc, rect, reportIndex, cellHtmlWriter, repo, false);
    }

    protected Tag clipReport2Html(WebReportCase wrc, Rectangle rect, int reportIndex, CellHtmlWriter cellHtmlWriter,
                                  Repository repo, boolean enableTip) {
        return clipReport2Html(wrc, rect, reportIndex, cellHtmlWriter, repo, enableTip, true);
    }

    protected Tag clipReport2Html(WebReportCase wrc, Rectangle rect, int reportIndex, CellHtmlWriter cellHtmlWriter,
                                  Repository repo, boolean useBackgroundImage, boolean withSpan) {
        Tag table = createTableTag(cellHtmlWriter, wrc, rect, repo);
        // Child 1 is the tbody because createTableTag adds the colgroup first. An override of
        // createTableTag must keep that order.
        Tag tbody = (Tag) table.getSubHtmlList().get(1);
        // Math.max keeps a negative width or height from failing the array creation; such a
        // rectangle just writes no rows. isDone marks the places that a td written earlier, by
        // rowspan or colspan, already covers.
        boolean[][] isDone = new boolean[Math.max(rect.height, 0)][Math.max(rect.width, 0)];
        int[] element4Line = new int[Math.max(rect.height, 0)];
        // cells that start in the rows above the rectangle may reach into it
        int extraPageCellUp = Math.max(rect.y, 0);
        Tag currentTr = null;
        // Each report row of the rectangle gets its own tr, even when every place in it is covered
        // from above.
        for (int row = rect.y; row < rect.y + rect.height; row++) {
            currentTr = writeNewLine(wrc, rect, repo, tbody, currentTr, isDone, element4Line, row, extraPageCellUp, cellHtmlWriter);
        }
        return table;
    }

    /**
     * The table with its colgroup (child 0) and an empty tbody (child 1).
     */
    protected Tag createTableTag(CellHtmlWriter cellHtmlWriter, WebReportCase wrc, Rectangle rect, Repository repo) {
        int width = 0;
        Tag colgroup = new Tag("colgroup");
        for (int col = rect.x; col < rect.x + rect.width; col++) {
            int w = wrc.getColumnPixWidth(col);
            width += w;
            colgroup.sub(new Tag("col").css("width", w + "px"));
        }
        Tag table = new Tag("table").cls("x-table").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("table-layout", "fixed").css("border-collapse", "collapse").css("width", width + "px");
        table.sub(colgroup);
        table.sub(new Tag("tbody"));
        return table;
    }

    /**
     * Writes row (a report row) as a tr into tbody and returns it: a td for each cell that starts
     * there (or reaches into the rectangle there), an empty td for each free place.
     * element4Line counts the tds written per row of the rectangle.
     */
    protected Tag writeNewLine(WebReportCase wrc, Rectangle rect, Repository repo, Tag tbody, Tag currentTr,
                               boolean[][] isDone, int[] element4Line, int row, int extraPageCellUp,
                               CellHtmlWriter cellHtmlWriter) {
        int rowIndex = row - rect.y;
        int height = wrc.getRowPixHeight(row);
        Tag tr = new Tag("tr").attr("tridx", String.valueOf(row)).css("height", height + "px");
        if (height <= 0) {
            tr.css("display", "none");
        }
        tbody.sub(tr);
        dealWithTrTag(tr, rowIndex);

        // a case that shows some of the report's rows gives the cells that start in the row shown
        boolean changeRow = wrc.shouldChangeRow();
        // starts is indexed by column offset inside rect. collectCells fills only empty slots, so
        // the cells of the row itself, collected first, win over cells reaching down from rows
        // above.
        CellElement[] starts = new CellElement[rect.width];
        collectCells(wrc.getRow(row), rect, changeRow ? -1 : row, starts);
        // Only the first row looks above the rectangle. A cell that starts above rect.y and
        // reaches a later row also covers rect.y, so it is found here. For example, with rect.y =
        // 5, a cell at row 3 with rowspan 4 covers rows 3 to 6 and gets rowspan 2.
        if (row == rect.y) {
            for (int r = row - extraPageCellUp; r < row; r++) {
                collectCells(wrc.getRow(r), rect, row, starts);
            }
        }
        for (int i = 0; i < rect.width; i++) {
            // This place is covered by a span written in an earlier row or column, so it gets no
            // td.
            if (isDone[rowIndex][i]) {
                continue;
            }
            CellElement cell = starts[i];
            Tag td;
            if (cell == null) {
                td = new Tag("td");
                isDone[rowIndex][i] = true;
            } else {
                // The span is clipped to the rectangle's right edge and counted from the td's own
                // column. A cell at column 2 with colspan 4, with rect.x = 3, starts at offset 0
                // with colspan 6 - 3 = 3.
                int c1 = Math.min(cell.getColumn() + cell.getColumnSpan(), rect.x + rect.width);
                // With changeRow the rowspan counts from the row being written, not from the
                // cell's own row. It is clipped at the rectangle's bottom, so the isDone marking
                // below stays inside the array.
                int r1 = Math.min((changeRow ? row : cell.getRow()) + cell.getRowSpan(), rect.y + rect.height);
                int colspan = c1 - (rect.x + i);
                int rowspan = r1 - row;
                // w and h are the pixel sizes of the visible part only, not of the whole cell.
                int w = 0;
                for (int c = rect.x + i; c < c1; c++) {
                    w += wrc.getColumnPixWidth(c);
                }
                int h = 0;
                for (int r = row; r < r1; r++) {
                    h += wrc.getRowPixHeight(r);
                }
                // The cell's own column and row are passed, not the clipped corner inside the
                // rectangle.
                td = cellHtmlWriter.cell2Tag(cell, cell.getColumn(), cell.getRow(), w, h);
                if (colspan > 1) {
                    td.attr("colspan", String.valueOf(colspan));
                }
                if (rowspan > 1) {
                    td.attr("rowspan", String.valueOf(rowspan));
                }
                for (int r = rowIndex; r < rowIndex + rowspan; r++) {
                    for (int c = i; c < i + colspan; c++) {
                        isDone[r][c] = true;
                    }
                }
            }
            tr.sub(td);
            // This counts empty tds too, one per td added to the tr.
            element4Line[rowIndex]++;
            dealWithTdTag(td, rect, i, rowIndex);
        }
        return tr;
    }

    /**
     * Puts the cells of it that cover report row row (every cell of it, for row -1) inside rect
     * into starts, by the first column of theirs inside rect.
     */
    private static void collectCells(Iterator it, Rectangle rect, int row, CellElement[] starts) {
        while (it != null && it.hasNext()) {
            Object o = it.next();
            if (!(o instanceof CellElement)) {
                continue;
            }
            CellElement cell = (CellElement) o;
            // A cell covers row when cell.getRow() <= row < cell.getRow() + rowSpan, with a span
            // of 0 taken as 1. For row -1 no cell is filtered out.
            if (row >= 0 && (cell.getRow() > row || cell.getRow() + Math.max(cell.getRowSpan(), 1) <= row)) {
                continue;
            }
            int c0 = Math.max(cell.getColumn(), rect.x);
            int c1 = Math.min(cell.getColumn() + Math.max(cell.getColumnSpan(), 1), rect.x + rect.width);
            // c0 is the first column of the cell inside rect. Only the first cell met for a place
            // is kept.
            if (c0 < c1 && starts[c0 - rect.x] == null) {
                starts[c0 - rect.x] = cell;
            }
        }
    }

    /**
     * Hook for each tr written; rowIndex counts from the top of the rectangle.
     */
    protected void dealWithTrTag(Tag trTag, int rowIndex) {
    }

    /**
     * Hook for each td written; the indexes count from the rectangle's corner.
     */
    protected void dealWithTdTag(Tag tdTag, Rectangle clipRec, int columnIndex, int rowIndex) {
    }

    /**
     * A report frozen at frozen (the columns left of it and rows above stay put): four tables,
     * corner, north, west and center, each in an absolutely placed div.
     */
    public void writeFrozenContent(Tag parent, WebReportCase wrc, ColumnRow frozen, int reportIndex,
                                   CellHtmlWriter cellHtmlWriter, Repository repo) {
        writeFrozen(parent, wrc, frozen, reportIndex, cellHtmlWriter, repo, false);
    }

    /**
     * As writeFrozenContent, with the center written first, then corner, north and west over it.
     */
    public void writeFrozenContentWithCenterCornerNW(Tag parent, WebReportCase wrc, ColumnRow frozen, int reportIndex,
                                                     CellHtmlWriter cellHtmlWriter, Repository repo) {
        writeFrozen(parent, wrc, frozen, reportIndex, cellHtmlWriter, repo, true);
    }

    private void writeFrozen(Tag parent, WebReportCase wrc, ColumnRow frozen, int reportIndex,
                             CellHtmlWriter cellHtmlWriter, Repository repo, boolean centerFirst) {
        int cols = wrc.getColumnCount();
        int rows = wrc.getRowCount();
        // The freeze point is clamped to 0..count. A freeze beyond the report leaves north, west
        // and center empty, and they are skipped below.
        int fc = Math.max(0, Math.min(frozen.getColumn(), cols));
        int fr = Math.max(0, Math.min(frozen.getRow(), rows));
        // left and top are the pixel sizes of the frozen columns and rows. North and center start
        // at left; west and center start at top.
        int left = 0;
        for (int c = 0; c < fc; c++) {
            left += wrc.getColumnPixWidth(c);
        }
        int top = 0;
        for (int r = 0; r < fr; r++) {
            top += wrc.getRowPixHeight(r);
        }
        List parts = new ArrayList();
        parts.add(new Object[]{"frozen-corner", new Rectangle(0, 0, fc, fr), new int[]{0, 0}});
        parts.add(new Object[]{"frozen-north", new Rectangle(fc, 0, cols - fc, fr), new int[]{left, 0}});
        parts.add(new Object[]{"frozen-west", new Rectangle(0, fr, fc, rows - fr), new int[]{0, top}});
        Object[] center = new Object[]{"frozen-center", new Rectangle(fc, fr, cols - fc, rows - fr), new int[]{left, top}};
        // The divs are positioned absolutely without a z-index, so a later one paints over an
        // earlier one. centerFirst puts the center at the bottom of that order.
        parts.add(centerFirst ? 0 : parts.size(), center);
        for (int i = 0; i < parts.size(); i++) {
            Object[] part = (Object[]) parts.get(i);
            Rectangle rect = (Rectangle) part[1];
            // A part with no columns or rows is skipped, so an unfrozen side writes no empty div.
            if (rect.width <= 0 || rect.height <= 0) {
                continue;
            }
            int[] xy = (int[]) part[2];
            Tag div = new Tag("div").cls((String) part[0]).css("position", "absolute")
                    .css("left", xy[0] + "px").css("top", xy[1] + "px");
            // Each part is its own table, so a cell spanning the freeze line is clipped in each
            // part it reaches.
            div.sub(clipReport2Html(wrc, rect, reportIndex, cellHtmlWriter, repo));
            parent.sub(div);
        }
    }
}
