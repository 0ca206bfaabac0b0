package com.fr.report.core.executor;

import com.fr.report.ResultReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * Builds the paged poly sheet out of the executed blocks.
 */
public class PageSheetExecutor extends SheetExecutorBase {

    public PageSheetExecutor(PolyWorkSheet polyWorkSheet, Map parameterMap) {
        super(polyWorkSheet, parameterMap);
    }

    /**
     * The kind of sheet the blocks are built for: paged.
     */
    public int getSheetType() {
        return BlockExecuter.PAGE;
    }

    public ResultReport buildReport() {
        PagePolySheet result = new PagePolySheet();
        sheet.copyReportAttr(result);
        for (int i = 0; i < results.size(); i++) {
            // Null results are skipped, so a block that produced nothing leaves no gap. The others
            // keep their order.
            if (results.get(i) != null) {
                result.addBlock((ResultBlock) results.get(i));
            }
        }
        return result;
    }
}
