/*
 * A cell block whose executor is a SheetHost built on this block, together with the template, the
 * parameter map and the sheet executor; equality also requires the other object to be a
 * PolyECBlock.
 */
package com.fr.report.poly;

import com.fr.report.TemplateReport;
import com.fr.report.core.executor.PolySheetExecutor;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.core.expand.SheetHost;

import java.util.Map;

/**
 * Cell Block
 * 
 */
public class PolyECBlock extends AbstractPolyECBlock {
    protected BlockExecuter createSheetExecuter(TemplateReport template, AbstractPolyECBlock block, Map formParaMap, PolySheetExecutor sheetExecutor) {
        return new SheetHost(template, this, formParaMap, sheetExecutor);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof PolyECBlock;
    }
}
