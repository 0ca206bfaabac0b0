package com.fr.main;

import com.fr.base.Parameter;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.TemplateReport;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A template: a book of template reports, read from and written to a .cpt file.
 */
public interface TemplateWorkBook extends FineBook {

    TemplateReport getTemplateReport(int index);

    void addReport(String name, TemplateReport report);

    void removeReport(int index);

    /**
     * The parameters the template declares.
     */
    Parameter[] getParameters();

    /**
     * The parameter pane, or null when the template has none.
     */
    ReportParameterAttr getReportParameterAttr();

    /**
     * Puts the default value of each declared parameter the map does not hold into it.
     * @param parameterMap the parameters the template is run with
     */
    void apply4Parameters(Map parameterMap);

    void readStream(InputStream in) throws Exception;

    boolean export(OutputStream out) throws Exception;
}
