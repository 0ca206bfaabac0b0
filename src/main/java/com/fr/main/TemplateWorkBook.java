package com.fr.main;

import com.fr.base.Parameter;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.result.ResultWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.TemplateReport;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A template: a book of template reports, read from and written to a .cpt file.
 */
public interface TemplateWorkBook extends FineBook {

    /**
     * The report at the index, cast to a template report.
     */
    TemplateReport getTemplateReport(int index);

    /**
     * The name may be null; WorkBook's one-argument addReport passes null here.
     */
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

    /**
     * Executes every sheet with the parameters into a paged result.
     */
    PageWorkBook execute(Map parameterMap);

    /**
     * Executes every sheet with the parameters into an analysis result.
     */
    AnalyWorkBook execute4Analysis(Map parameterMap);

    /**
     * Executes every sheet with the parameters into a result whose cells are filled in.
     */
    WriteWorkBook execute4Write(Map parameterMap);

    /**
     * Executes the template with the parameters for a form view.
     */
    ResultWorkBook execute4Form(Map parameterMap);

    /**
     * Reads a template from the stream into this book.
     */
    void readStream(InputStream in) throws Exception;

    /**
     * Writes this book to the stream as a template.
     */
    boolean export(OutputStream out) throws Exception;
}
