package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.page.PageGeneratorProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.data.TableDataSource;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.AbstractECReport;
import com.fr.report.Report;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.expand.ExpandCell;
import com.fr.report.core.expand.ParameterHelper;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.HashMap;
import java.util.Iterator;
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
        Object tds = report != null ? report.getBook() : getBook();
        if (tds instanceof TableDataSource) {
            calculator.setAttribute(TableDataSource.class, tds);
        }
        calculator.pushNameSpace(ParameterHelper.toNameSpace(parameterMap == null ? new HashMap() : parameterMap));
        calculator.pushNameSpace(new SimpleColumnRowNameSpace(this));
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            Object tpl = ce instanceof ExpandCell ? ((ExpandCell) ce).getTemplateValue() : null;
            Formula formula = ce.getValue() instanceof Formula ? (Formula) ce.getValue() : tpl instanceof Formula ? (Formula) tpl : null;
            if (formula == null) {
                continue;
            }
            try {
                Object result = calculator.eval(formula.getContent());
                if (ce.getValue() instanceof Formula) {
                    formula.setResult(result);
                } else {
                    ce.setValue(result);
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * The pages of the sheet cut to the paper, by the page generator the page module registers.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        HashMap types = new HashMap();
        types.put("0", ResultECReport.class);
        types.put("1", PaperSettingProvider.class);
        PaperSettingProvider ps = paperSetting != null ? paperSetting : getReportSettings().getPaperSetting();
        PageGeneratorProvider generator = (PageGeneratorProvider) StableFactory.createNewObject("PaginateReportPageGenerator", new Object[]{this, ps}, types);
        HashMap setTypes = new HashMap();
        setTypes.put("0", ReportPageProvider[].class);
        setTypes.put("1", boolean.class);
        return (PageSetProvider) StableFactory.createNewObject("ArrayPageSet", new Object[]{generator.getReportPages(), Boolean.FALSE}, setTypes);
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        writeXML(writer);
    }

    protected CellElement createDefaultCellElementCase() {
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        CalculatableResWorkSheet sheet = (CalculatableResWorkSheet) super.clone();
        sheet.rowMapping = (int[]) rowMapping.clone();
        sheet.columnMapping = (int[]) columnMapping.clone();
        return sheet;
    }
}
