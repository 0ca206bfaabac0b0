package com.fr.report.analysis;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.report.AnalyECReport;
import com.fr.report.Report;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.box.BoxExpandBlock;
import com.fr.report.core.expand.SheetHost;
import com.fr.report.core.expand.ParameterHelper;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An ordinary sheet executed for analysis: its expanded cells, which the view and edit panels
 * sort, filter and fold.
 */
public class AnalysisRWorkSheet extends CalculatableResWorkSheet implements AnalyECReport {
    /** For each row (column), how many filters hide it; null while nothing filters. */
    private int[] rowFilterMarks;
    private int[] columnFilterMarks;
    /** The place of a block's template cell -> the filter set on the block. */
    private Map filterInfos = new HashMap();

    /** The execution that expanded the cells: it computes their formulas again. */
    private SheetHost host;

    /**
     * Without a host, recalculate falls back to the ordinary sheet's computation, as for a sheet
     * read from a saved result.
     */
    public AnalysisRWorkSheet() {
    }

    public AnalysisRWorkSheet(SheetHost host) {
        this.host = host;
    }

    public AnalyCellElement getAnalyCellElement(int column, int row) {
        CellElement ce = getCellElement(column, row);
        // Null both for an empty place and for a cell that is not an analysis cell.
        return ce instanceof AnalyCellElement ? (AnalyCellElement) ce : null;
    }

    /**
     * The expansion block of the analysis cell at the place, or null when none stands there.
     */
    public BoxExpandBlock getBEB(int column, int row) {
        AnalyCellElement ce = getAnalyCellElement(column, row);
        return ce == null || ce.getBoxElement() == null ? null : ce.getBoxElement().getBEB();
    }

    public int[] getRowFilterMarks() {
        return rowFilterMarks;
    }

    public void setRowFilterMarks(int[] marks) {
        this.rowFilterMarks = marks;
    }

    public int[] getColumnFilterMarks() {
        return columnFilterMarks;
    }

    public void setColumnFilterMarks(int[] marks) {
        this.columnFilterMarks = marks;
    }

    public FilterInfo getFilterInfo(ColumnRow key) {
        return (FilterInfo) filterInfos.get(key);
    }

    public void addFilterInfo(ColumnRow key, FilterInfo info) {
        filterInfos.put(key, info);
    }

    private static boolean hidden(int[] marks, int index) {
        // A null array, a negative index or one past the end counts as shown, so rows added after
        // the marks were built keep their size.
        return marks != null && index >= 0 && index < marks.length && marks[index] > 0;
    }

    /**
     * A row a filter hides has no height.
     */
    public FU getRowHeight(int row) {
        // Zero height rather than a removed row, so row indexes and the cells on them stay where
        // they are.
        return hidden(rowFilterMarks, row) ? FU.getInstance(0) : super.getRowHeight(row);
    }

    /**
     * A column a filter hides has no width.
     */
    public FU getColumnWidth(int column) {
        return hidden(columnFilterMarks, column) ? FU.getInstance(0) : super.getColumnWidth(column);
    }

    /** The height the row has when no filter hides it. */
    public UNIT getRealRowHeight(int row) {
        // Goes to the parent directly, so the filter marks never apply here.
        return super.getRowHeight(row);
    }

    /** The width the column has when no filter hides it. */
    public UNIT getRealColumnWidth(int column) {
        return super.getColumnWidth(column);
    }

    /**
     * Computes the formulas again as the execution does (with its parameters): a cell reference
     * reads the cells expanded from the template cell in the records of the cell computed,
     * wherever the sorts moved them. A sheet read from a saved result has no execution: its
     * formulas read the cells as they stand.
     */
    public void recalculate(Report report, Map parameterMap) {
        if (host == null) {
            super.recalculate(report, parameterMap);
        } else {
            host.getCellGrid().refresh(this, true, true, true);
        }
    }

    /**
     * Computes the formulas again after a filter changed and answers the rows (the columns, when
     * only columns are filtered) that the filters now hide.
     */
    public IntList recalculate4Filter(Map parameterMap, Report report) {
        recalculate(report, parameterMap);
        // Row marks win: when rows and columns are both filtered, only the hidden rows are
        // answered.
        int[] marks = rowFilterMarks != null ? rowFilterMarks : columnFilterMarks;
        IntList hiddenList = new IntList();
        // With no marks at all the list comes back empty, not null.
        for (int i = 0; marks != null && i < marks.length; i++) {
            if (marks[i] > 0) {
                hiddenList.add(i);
            }
        }
        return hiddenList;
    }

    /**
     * Computes again the formulas of the analysis cells the callback picks.
     */
    public void recalculateSpecialCells(Map parameterMap, CellRecalcCallback callback) {
        Calculator calculator = Calculator.createCalculator();
        // Formulas resolve cell references against this sheet.
        calculator.setAttribute(Report.class, this);
        if (getBook() instanceof TableDataSource) {
            calculator.setAttribute(TableDataSource.class, getBook());
        }
        // A null parameter map is read as no parameters.
        calculator.pushNameSpace(ParameterHelper.toNameSpace(parameterMap == null ? new HashMap() : parameterMap));
        // Pushed after the parameters, so cell names are looked up with this sheet's cells.
        calculator.pushNameSpace(new SimpleColumnRowNameSpace(this));
        for (Iterator it = cellIterator(); it.hasNext();) {
            Object o = it.next();
            // The callback only ever sees analysis cells; other cells are skipped without being
            // asked about.
            if (!(o instanceof AnalyCellElement) || !callback.accept((AnalyCellElement) o)) {
                continue;
            }
            AnalyCellElement ce = (AnalyCellElement) o;
            if (ce.getValue() instanceof Formula) {
                Formula formula = (Formula) ce.getValue();
                // Set for each cell so that relative references are read from that cell's place.
                calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                try {
                    formula.setResult(calculator.eval(formula.getContent()));
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Writes the cells (with the rows and columns the filters hide left out by their size) and
     * the float elements into the parent tag.
     */
    public void writeHtml(Tag parent, HTMLWriter htmlWriter, CellHtmlWriter cellHtmlWriter, int reportIndex, Repository repo) {
        parent.sub(htmlWriter.writeReportToHtml(new WebElementReportCase(this, repo), reportIndex, cellHtmlWriter, repo));
        // Float elements are written at zero offsets, not shifted by any page.
        AnalyUtils.writeFloatElement(floatIterator(), 0, 0, parent, 0, 0, repo);
    }
}
