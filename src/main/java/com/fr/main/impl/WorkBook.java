package com.fr.main.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.main.AbstractFineBook;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.AbstractECReport;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * The template book: template reports, table data and parameters.
 */
public class WorkBook extends AbstractFineBook implements TemplateWorkBook {
    private Parameter[] parameters = new Parameter[0];
    private ReportParameterAttr reportParameterAttr;

    public WorkBook() {
    }

    public WorkBook(TemplateReport report) {
        addReport(report);
    }

    protected void setWorkBook(Report report, FineBook book) {
        if (report instanceof AbstractECReport) {
            ((AbstractECReport) report).setBook(book);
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
            if (name != null && !parameterMap.containsKey(name)) {
                parameterMap.put(name, parameters[i].getValue());
            }
        }
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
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
        BaseXMLUtils.writeParameters(writer, parameters);
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
        super.writeXML(writer, reportWriter);
    }

    public Object clone() throws CloneNotSupportedException {
        WorkBook wb = (WorkBook) super.clone();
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
        return getReportCount();
    }
}
