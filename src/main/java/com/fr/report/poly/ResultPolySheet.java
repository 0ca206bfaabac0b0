package com.fr.report.poly;

import com.fr.base.page.PageGeneratorProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.TableDataSource;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.expand.ParameterHelper;
import com.fr.script.Calculator;
import com.fr.report.ResultReport;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An executed poly sheet: the result blocks, each at its place.
 */
public abstract class ResultPolySheet extends AbstractPolyReport implements ResultReport {
    private ResultWorkBook resultWorkBook;

    public void setResultWorkBook(ResultWorkBook book) {
        this.resultWorkBook = book;
        // Also set as the book, so recalculate with a null report reads this workbook.
        setBook(book);
    }

    /**
     * The pages are cut by the poly page generator that the page module registers.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        // Keys are argument positions written as strings and the values their declared types,
        // matching the Object[] passed below.
        HashMap types = new HashMap();
        types.put("0", ResultReport.class);
        types.put("1", PaperSettingProvider.class);
        // With no paper given, the sheet's own report settings supply it.
        PaperSettingProvider ps = paperSetting != null ? paperSetting : ReportUtils.getReportSettings(this).getPaperSetting();
        PageGeneratorProvider generator = (PageGeneratorProvider) StableFactory.createNewObject(PageGeneratorProvider.XML_TAG_POLY, new Object[]{this, ps}, types);
        HashMap setTypes = new HashMap();
        setTypes.put("0", ReportPageProvider[].class);
        // Primitive boolean, the declared type of the second argument, although Boolean.FALSE is
        // passed.
        setTypes.put("1", boolean.class);
        return (PageSetProvider) StableFactory.createNewObject(PageSetProvider.XML_TAG_4_ARRAY, new Object[]{generator.getReportPages(), Boolean.FALSE}, setTypes);
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        writeXML(writer);
    }

    /**
     * Computes the formula cells of each element-case block again, their cell references
     * reading the cells of that block.
     */
    public void recalculate(Report report, Map parameterMap) {
        // Table data is set only when this book is a TableDataSource.
        Object tds = report != null ? report.getBook() : getBook();
        for (int i = 0; i < getBlockCount(); i++) {
            if (!(getBlock(i) instanceof ResultECBlock)) {
                continue;
            }
            ResultECBlock block = (ResultECBlock) getBlock(i);
            // A new calculator per block, so one block's cell names never resolve in another.
            Calculator calculator = Calculator.createCalculator();
            calculator.setAttribute(Report.class, this);
            if (tds instanceof TableDataSource) {
                calculator.setAttribute(TableDataSource.class, tds);
            }
            // Null parameters become an empty map.
            calculator.pushNameSpace(ParameterHelper.toNameSpace(parameterMap == null ? new HashMap() : parameterMap));
            calculator.pushNameSpace(new SimpleColumnRowNameSpace(block));
            for (Iterator it = block.cellIterator(); it.hasNext();) {
                CellElement ce = (CellElement) it.next();
                // Only Formula values are touched; other cells keep their values.
                if (ce.getValue() instanceof Formula) {
                    Formula formula = (Formula) ce.getValue();
                    try {
                        // The result is stored on the same Formula object, so the cell keeps its
                        // value instance.
                        formula.setResult(calculator.eval(formula.getContent()));
                    } catch (Exception e) {
                        // A failing formula is logged, keeps its earlier result, and the loop goes
                        // on.
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }
}
