package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.base.page.PageGeneratorProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.data.TableDataSource;
import com.fr.general.FRFont;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.AbstractECReport;
import com.fr.report.Report;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.EditCellCaseCreator;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.expand.ExpandCell;
import com.fr.report.core.expand.ParameterHelper;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.NameSpace;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The base of executed element-case sheets: the result cells, the book they belong to, and for
 * each result row and column the template row and column it was expanded from.
 */
public abstract class CalculatableResWorkSheet extends AbstractECReport implements CalculatableReport {
    private ResultWorkBook resultWorkBook;
    private int[] rowMapping = new int[0];
    private int[] columnMapping = new int[0];

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    /**
     * The book is kept both here and as the base class's book, so getBook returns it as well.
     */
    public void setResultWorkBook(ResultWorkBook book) {
        this.resultWorkBook = book;
        setBook(book);
    }

    public void setHeader(int index, ReportHF header) {
        super.setHeader(index, header);
    }

    public void setFooter(int index, ReportHF footer) {
        super.setFooter(index, footer);
    }

    public int[] getRowMappingArray() {
        return rowMapping;
    }

    public int[] getColumnMappingArray() {
        return columnMapping;
    }

    /**
     * For each result row (column), the template row (column) it comes from.
     */
    public void setMappingArrays(int[] rowMapping, int[] columnMapping) {
        // A null mapping becomes an empty array. This keeps the getters and clone from ever
        // meeting null.
        this.rowMapping = rowMapping == null ? new int[0] : rowMapping;
        this.columnMapping = columnMapping == null ? new int[0] : columnMapping;
    }

    /**
     * Computes every cell that holds a formula again, its cell references reading the values
     * that stand in this sheet, with the parameters and the data of the report's book.
     */
    public void recalculate(Report report, Map parameterMap) {
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, this);
        // Table data comes from the given report's book, or from this sheet's own book when no
        // report is given. It is only set when that book is a TableDataSource.
        Object tds = report != null ? report.getBook() : getBook();
        if (tds instanceof TableDataSource) {
            calculator.setAttribute(TableDataSource.class, tds);
        }
        // A null parameter map is treated as empty.
        calculator.pushNameSpace(ParameterHelper.toNameSpace(parameterMap == null ? new HashMap() : parameterMap));
        calculator.pushNameSpace(new SimpleColumnRowNameSpace(this));
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            // The cell's own formula comes first. An expanded cell whose value is no longer a
            // formula falls back to the formula it was expanded from.
            Object tpl = ce instanceof ExpandCell ? ((ExpandCell) ce).getTemplateValue() : null;
            Formula formula = ce.getValue() instanceof Formula ? (Formula) ce.getValue() : tpl instanceof Formula ? (Formula) tpl : null;
            if (formula == null) {
                continue;
            }
            // The current cell's position is set before each evaluation, so formulas that depend
            // on their own cell see the right place.
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            try {
                Object result = calculator.eval(formula.getContent());
                // A formula cell keeps its formula and only stores the result. An expanded cell
                // has its value replaced by the result, while its template formula stays.
                if (ce.getValue() instanceof Formula) {
                    formula.setResult(result);
                } else {
                    ce.setValue(result);
                }
            } catch (Exception e) {
                // A failing cell is logged and keeps its old value, and the loop goes on with the
                // remaining cells.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Computes the formula cells the iterator gives with the calculator (set to the sheet and the
     * parameters): cells holding a formula get its result; when complete, cells expanded from a
     * formula get its value again too. Returns the cells computed.
     */
    protected List recalculate(Report sheet, Calculator calculator, Map parameterMap, Iterator cells, boolean complete) {
        // The calculator belongs to the caller. The Report attribute set here is left on it
        // afterwards.
        calculator.setAttribute(Report.class, sheet);
        NameSpace params = ParameterHelper.toNameSpace(parameterMap == null ? new HashMap() : parameterMap);
        calculator.pushNameSpace(params);
        List done = new ArrayList();
        while (cells.hasNext()) {
            CellElement ce = (CellElement) cells.next();
            // Expanded cells are computed again from their template formula only when complete is
            // true. Otherwise only cells that hold a formula are computed.
            Object tpl = complete && ce instanceof ExpandCell ? ((ExpandCell) ce).getTemplateValue() : null;
            Formula formula = ce.getValue() instanceof Formula ? (Formula) ce.getValue() : tpl instanceof Formula ? (Formula) tpl : null;
            if (formula == null) {
                continue;
            }
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            try {
                Object result = calculator.eval(formula.getContent());
                if (ce.getValue() instanceof Formula) {
                    formula.setResult(result);
                } else {
                    ce.setValue(result);
                }
                // Only cells that evaluated without an exception are added, so the returned list
                // can be shorter than the cells visited.
                done.add(ce);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // The cell position and the parameter namespace are taken off again, so the caller's
        // calculator does not keep them for later use.
        calculator.removeAttribute(ColumnRow.class);
        calculator.removeNameSpace(params);
        return done;
    }

    /**
     * The pages of the sheet cut to the paper, by the page generator the page module registers.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        // The keys are argument indexes giving the declared constructor types, so they must follow
        // the order of the argument array below.
        HashMap types = new HashMap();
        types.put("0", ResultECReport.class);
        types.put("1", PaperSettingProvider.class);
        // A null paper setting falls back to the paper of the sheet's report settings.
        PaperSettingProvider ps = paperSetting != null ? paperSetting : ReportUtils.getReportSettings(this).getPaperSetting();
        PageGeneratorProvider generator = (PageGeneratorProvider) StableFactory.createNewObject("PaginateReportPageGenerator", new Object[]{this, ps}, types);
        HashMap setTypes = new HashMap();
        setTypes.put("0", ReportPageProvider[].class);
        setTypes.put("1", boolean.class);
        // Boolean.FALSE fills the boolean second parameter declared under index "1".
        return (PageSetProvider) StableFactory.createNewObject("ArrayPageSet", new Object[]{generator.getReportPages(), Boolean.FALSE}, setTypes);
    }

    /**
     * Makes the rows of the cell high enough for its text wrapped in the width of its columns;
     * the added height goes to its last row, and rows never shrink.
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement cell) {
        String text = cell == null ? null : fitText(cell);
        if (text == null) {
            return;
        }
        Style style = cell.getStyle();
        FontMetrics fm = fitMetrics(style);
        // The width starts at minus the padding, so it ends as the space left for text across all
        // the spanned columns.
        int width = -fitPadding(style);
        // A span of 0 is treated as 1.
        for (int c = cell.getColumn(); c < cell.getColumn() + Math.max(1, cell.getColumnSpan()); c++) {
            width += getColumnWidth(c).toPixI(FIT_RESOLUTION);
        }
        int lines = 0;
        // The limit -1 keeps trailing empty parts, so "a\n" counts as two lines.
        String[] paragraphs = text.split("\n", -1);
        for (int i = 0; i < paragraphs.length; i++) {
            lines++;
            int lineWidth = 0;
            for (int k = 0; k < paragraphs[i].length(); k++) {
                int w = fm.charWidth(paragraphs[i].charAt(k));
                // Lines break between characters, not words. A break happens only on a line that
                // already has characters, so a character wider than the whole cell still takes
                // exactly one line.
                if (lineWidth > 0 && lineWidth + w > width) {
                    lines++;
                    lineWidth = 0;
                }
                lineWidth += w;
            }
        }
        // For example, 3 lines at a height of 16 need 3 × 16 + 4 = 52 pixels.
        int need = lines * fm.getHeight() + FIT_MARGIN;
        int last = cell.getRow() + Math.max(1, cell.getRowSpan()) - 1;
        int have = 0;
        for (int r = cell.getRow(); r <= last; r++) {
            have += getRowHeight(r).toPixI(FIT_RESOLUTION);
        }
        if (need > have) {
            // For example, two rows of 20 pixels with a need of 52 leave the first row at 20 and
            // grow the last to 20 + 32 = 52. Nothing changes when need ≤ have.
            setRowHeight(last, FU.valueOfPix(getRowHeight(last).toPixI(FIT_RESOLUTION) + need - have, FIT_RESOLUTION));
        }
    }

    /**
     * Makes the columns of the cell wide enough for the longest line of its text; the added width
     * goes to its last column, and columns never shrink.
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement cell) {
        String text = cell == null ? null : fitText(cell);
        if (text == null) {
            return;
        }
        Style style = cell.getStyle();
        FontMetrics fm = fitMetrics(style);
        int need = 0;
        // The width needed is that of the widest line.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            need = Math.max(need, fm.stringWidth(lines[i]));
        }
        // For example, a widest line of 60 with padding 2 + 2 needs 60 + 4 + 4 = 68 pixels.
        need += fitPadding(style) + FIT_MARGIN;
        int last = cell.getColumn() + Math.max(1, cell.getColumnSpan()) - 1;
        int have = 0;
        for (int c = cell.getColumn(); c <= last; c++) {
            have += getColumnWidth(c).toPixI(FIT_RESOLUTION);
        }
        if (need > have) {
            // Only the last spanned column grows, by need minus have. The other columns keep their
            // widths.
            setColumnWidth(last, FU.valueOfPix(getColumnWidth(last).toPixI(FIT_RESOLUTION) + need - have, FIT_RESOLUTION));
        }
    }

    /**
     * All fitting is measured in pixels at 96 per inch. Font sizes are scaled from points and
     * column and row units are converted to match.
     */
    private static final int FIT_RESOLUTION = 96;
    /** pixels kept free around the text */
    private static final int FIT_MARGIN = 4;

    /**
     * The text the cell shows: its present value when it has one, else its value (a formula's
     * result) formatted by its style; null when empty.
     */
    private static String fitText(CellElement cell) {
        // A present value, when there is one, wins over the stored value, because it is what the
        // cell shows.
        Object v = cell instanceof PresentValueElem ? ((PresentValueElem) cell).getPresentValue() : null;
        if (v == null) {
            v = cell.getValue();
        }
        if (v instanceof Formula) {
            v = ((Formula) v).getResult();
        }
        if (v == null) {
            return null;
        }
        Format format = cell.getStyle() == null ? null : cell.getStyle().getFormat();
        String text;
        try {
            // Strings are never formatted. A format that rejects the value's type falls back to
            // toString.
            text = format != null && !(v instanceof String) ? format.format(v) : v.toString();
        } catch (IllegalArgumentException e) {
            text = v.toString();
        }
        // Empty text counts as null, so the fit methods leave sizes unchanged for it.
        return text.length() == 0 ? null : text;
    }

    private static FontMetrics fitMetrics(Style style) {
        Font font = style == null || style.getFRFont() == null ? FRFont.getInstance() : style.getFRFont();
        // A 1×1 image exists only to supply a Graphics2D for font metrics. It is disposed in
        // finally after the metrics are taken.
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        try {
            // The point size is scaled by FIT_RESOLUTION / PT_PER_INCH, so the metrics are in the
            // same pixels as the widths.
            return g.getFontMetrics(font.deriveFont(font.getSize2D() * FIT_RESOLUTION / UNIT.PT_PER_INCH));
        } finally {
            g.dispose();
        }
    }

    private static int fitPadding(Style style) {
        // A null style means no padding.
        return style == null ? 0 : style.getPaddingLeft() + style.getPaddingRight();
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        writeXML(writer);
    }

    /**
     * A cell read back from a written result: a place, a value and a style.
     */
    protected CellElement createDefaultCellElementCase() {
        return new EditCellCaseCreator().createCellElement();
    }

    public Object clone() throws CloneNotSupportedException {
        CalculatableResWorkSheet sheet = (CalculatableResWorkSheet) super.clone();
        // The mapping arrays are copied so that a clone and its original never share them.
        sheet.rowMapping = (int[]) rowMapping.clone();
        sheet.columnMapping = (int[]) columnMapping.clone();
        return sheet;
    }
}
