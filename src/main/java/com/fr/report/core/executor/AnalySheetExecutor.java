package com.fr.report.core.executor;

import com.fr.report.ResultReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * Builds the analysis poly sheet out of the executed blocks.
 */
public class AnalySheetExecutor extends SheetExecutorBase {

    public AnalySheetExecutor(PolyWorkSheet polyWorkSheet, Map parameterMap) {
        super(polyWorkSheet, parameterMap);
    }

    /**
     * The kind of sheet the blocks are built for: analysis.
     */
    public int getSheetType() {
        return BlockExecuter.ANALY;
    }

    public ResultReport buildReport() {
        AnalyPolySheet result = new AnalyPolySheet();
        // The result takes the template sheet's report attributes before the blocks are added.
        sheet.copyReportAttr(result);
        for (int i = 0; i < results.size(); i++) {
            // Blocks that produced no result are skipped. The others keep their template order.
            if (results.get(i) != null) {
                result.addBlock((ResultBlock) results.get(i));
            }
        }
        return result;
    }
}
