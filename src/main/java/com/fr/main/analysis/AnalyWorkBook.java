package com.fr.main.analysis;

import com.fr.main.result.AbstractResWorkBook;
import com.fr.report.AnalyReport;
import com.fr.report.ResultReport;

import java.util.Map;

/**
 * The result of executing a template for analysis (the view and edit panels): sheets whose
 * expanded rows can be sorted, filtered and folded.
 */
public class AnalyWorkBook extends AbstractResWorkBook {

    public AnalyWorkBook() {
        // A book made this way has no execute parameters.
        super(null);
    }

    public AnalyWorkBook(Map executeParamMap) {
        super(executeParamMap);
    }

    /**
     * The sheet at the index as an analysis report, or null when it is none.
     */
    public AnalyReport getAnalyReport(int index) {
        // An index outside 0 to getReportCount() - 1 returns null before any sheet is looked up.
        if (index < 0 || index >= getReportCount()) {
            return null;
        }
        ResultReport report = getResultReport(index);
        // A result sheet of any other kind also gives null.
        return report instanceof AnalyReport ? (AnalyReport) report : null;
    }
}
