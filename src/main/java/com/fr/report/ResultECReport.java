package com.fr.report;

import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.elementcase.ResultElementCase;

import java.util.Map;

/**
 * An executed report that is one element case of result cells.
 */
public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {

    /**
     * The executed book the report belongs to.
     */
    ResultWorkBook getResultWorkBook();

    /**
     * Takes a ReportHF. The index picks the header as in Report.getHeader.
     */
    void setHeader(int index, ReportHF header);

    void setFooter(int index, ReportHF footer);

    /**
     * Computes the formula cells again, with the parameters.
     */
    void recalculate(Report report, Map parameterMap);

    /**
     * For each result row, the template row it was expanded from.
     */
    int[] getRowMappingArray();

    /**
     * For each result column, the template column it was expanded from.
     */
    int[] getColumnMappingArray();
}
