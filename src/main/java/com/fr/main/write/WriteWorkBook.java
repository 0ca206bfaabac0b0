package com.fr.main.write;

import com.fr.main.result.AbstractResWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;

import java.util.Map;

/**
 * The result of executing a template for filling in: sheets whose editable cells are written
 * back to databases.
 */
public class WriteWorkBook extends AbstractResWorkBook {

    public WriteWorkBook() {
        super(null);
    }

    public WriteWorkBook(Map executeParamMap) {
        super(executeParamMap);
    }

    /**
     * The sheet at the index as a write report, or null when that sheet is not written back
     * (a poly sheet) or there is none.
     */
    public WriteECReport getWriteReport(int index) {
        // An index outside 0 to count - 1 gives null, the same as a sheet that is not written
        // back.
        if (index < 0 || index >= getReportCount()) {
            return null;
        }
        ResultReport report = getResultReport(index);
        // Any other kind of result report also gives null.
        return report instanceof WriteECReport ? (WriteECReport) report : null;
    }
}
