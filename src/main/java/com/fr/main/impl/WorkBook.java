package com.fr.main.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.main.AbstractFineBook;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.result.AbstractResWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.AbstractECReport;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.core.expand.AnalyElementFactory;
import com.fr.report.core.expand.ReportElementFactory;
import com.fr.report.core.expand.SheetHost;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.page.PageRWorkSheet;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.TemplateReport;
import com.fr.script.CalculatorMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * The template book: template reports, table data and parameters.
 */
public class WorkBook extends AbstractFineBook implements TemplateWorkBook {
    /**
     * Never null: setParameters and readXML both put an empty array in place of a missing one.
     */
    private Parameter[] parameters = new Parameter[0];
    private ReportParameterAttr reportParameterAttr;

    public WorkBook() {
    }

    public WorkBook(TemplateReport report) {
        // The report is added under a null name.
        addReport(report);
    }

    protected void setWorkBook(Report report, FineBook book) {
        // Only these two kinds of report are linked back to the book; any other kind is left as it
        // is.
        if (report instanceof AbstractECReport) {
            ((AbstractECReport) report).setBook(book);
        } else if (report instanceof PolyWorkSheet) {
            ((PolyWorkSheet) report).setBook(book);
        }
    }

    public void addReport(TemplateReport report) {
        addReport(null, report);
    }

    public void addReport(String name, TemplateReport report) {
        super.addReport(name, report);
    }

    public TemplateReport getTemplateReport(int index) {
        return (TemplateReport) getReport(index);
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    public void apply4Parameters(Map parameterMap) {
        for (int i = 0; i < parameters.length; i++) {
            String name = parameters[i].getName();
            // Only names missing from the map get their default. A key that is present keeps its
            // value, even a null one. Parameters without a name are skipped.
            if (name != null && !parameterMap.containsKey(name)) {
                parameterMap.put(name, parameters[i].getValue());
            }
        }
    }

    public PageWorkBook execute(Map parameterMap) {
        PageRWorkBook result = new PageRWorkBook(parameterMap);
        execute(result, parameterMap, RESULT_PAGE);
        return result;
    }

    public AnalyWorkBook execute4Analysis(Map parameterMap) {
        AnalyWorkBook result = new AnalyWorkBook(parameterMap);
        execute(result, parameterMap, RESULT_ANALY);
        return result;
    }

    public WriteWorkBook execute4Write(Map parameterMap) {
        WriteWorkBook result = new WriteWorkBook(parameterMap);
        execute(result, parameterMap, RESULT_WRITE);
        return result;
    }

    /**
     * A form view shows the paged result.
     */
    public ResultWorkBook execute4Form(Map parameterMap) {
        return execute(parameterMap);
    }

    private static final int RESULT_PAGE = 0;
    private static final int RESULT_ANALY = 1;
    private static final int RESULT_WRITE = 2;

    /**
     * Executes each sheet, with the parameters and the declared defaults of those not given,
     * into a result sheet of the kind, added to the result book under the sheet's name.
     */
    private void execute(AbstractResWorkBook result, Map parameterMap, int kind) {
        // Copying leaves the caller's map as it was, and a null map runs as an empty one. Because
        // matching ignores case, a given "Year" keeps the default of "year" out.
        Map params = CalculatorMap.createEmptyMap(); // names match without regard to case
        if (parameterMap != null) {
            params.putAll(parameterMap);
        }
        apply4Parameters(params);
        // The result shares this book's web settings, which may be null.
        result.setReportWebAttr(getReportWebAttr());
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            ResultReport res;
            if (report instanceof PolyWorkSheet) {
                PolyWorkSheet poly = (PolyWorkSheet) report;
                // A poly sheet run for writing gives the same result as the paged one.
                res = kind == RESULT_ANALY ? (ResultReport) poly.execute4Analysis(params) : poly.execute(params);
            } else if (report instanceof TemplateElementCase) {
                SheetHost host = new SheetHost((TemplateReport) report, (TemplateElementCase) report, params, null);
                // The host must know the result book before fill runs.
                host.setResultBook(result);
                CalculatableResWorkSheet sheet;
                if (kind == RESULT_WRITE) {
                    host.setBodyFactory(new ReportElementFactory());
                    sheet = createWriteSheet(host);
                } else if (kind == RESULT_ANALY) {
                    // analysis cells, which know their blocks, for the view commands
                    host.setBodyFactory(new AnalyElementFactory(this));
                    sheet = new AnalysisRWorkSheet(host);
                } else {
                    sheet = new PageRWorkSheet();
                }
                host.fill(sheet);
                res = sheet;
            } else {
                // Reports of any other kind are left out. The result may then hold fewer sheets
                // than the template, and its indices will differ.
                continue;
            }
            result.addReport(getReportName(i), res);
        }
    }

    /**
     * The write sheet over the expanded cells of the host: the engine's RecordWriteSheet, which
     * is made by name as it is not visible outside its package.
     */
    private static CalculatableResWorkSheet createWriteSheet(SheetHost host) {
        try {
            // Because the class and its constructor are found by name, a rename or signature
            // change fails only at run time, with the IllegalStateException below.
            java.lang.reflect.Constructor c = Class.forName("com.fr.report.core.expand.RecordWriteSheet").getDeclaredConstructor(new Class[]{SheetHost.class});
            c.setAccessible(true);
            return (CalculatableResWorkSheet) c.newInstance(new Object[]{host});
        } catch (Exception e) {
            throw new IllegalStateException("The write sheet can't be made: " + e, e);
        }
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass comes first, so reading into a used book drops its old parameters
            // and parameter pane.
            parameters = new Parameter[0];
            reportParameterAttr = null;
        }
        super.readXML(reader);
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            parameters = BaseXMLUtils.readParameters(reader);
        } else if (reader.isChildNode() && ReportParameterAttr.XML_TAG.equals(reader.getTagName())) {
            reportParameterAttr = new ReportParameterAttr();
            reader.readXMLObject(reportParameterAttr);
        }
    }

    protected void writeXML(XMLPrintWriter writer, ReportWriter reportWriter) {
        // The parameters and the parameter pane are written before what the parent class writes.
        BaseXMLUtils.writeParameters(writer, parameters);
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
        super.writeXML(writer, reportWriter);
    }

    public Object clone() throws CloneNotSupportedException {
        WorkBook wb = (WorkBook) super.clone();
        // Each parameter is cloned, so changing the copy leaves this book's parameters unchanged.
        wb.parameters = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            wb.parameters[i] = (Parameter) parameters[i].clone();
        }
        if (reportParameterAttr != null) {
            wb.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        return wb;
    }

    /**
     * Equal when the reports, their names and the parameters are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof WorkBook)) {
            return false;
        }
        WorkBook o = (WorkBook) obj;
        // The parameter pane and the table data are not compared.
        if (getReportCount() != o.getReportCount() || !ComparatorUtils.equals(parameters, o.parameters)) {
            return false;
        }
        for (int i = 0; i < getReportCount(); i++) {
            if (!ComparatorUtils.equals(getReportName(i), o.getReportName(i))
                    || !ComparatorUtils.equals(getReport(i), o.getReport(i))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Equal books always have the same report count, so this stays consistent with equals.
        return getReportCount();
    }
}
