/*
 * Holds the per-block results of one poly sheet execution and leaves sheet type and final assembly
 * to subclasses, such as the page and analysis sheet executors. results starts as one null slot
 * per block. setResult fills it in whatever order blocks finish, and buildReport reads it.
 */
package com.fr.report.core.executor;

import com.fr.report.ResultReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 执行基类
 *
  */
public abstract class SheetExecutorBase {
    /**
     * 构造器
     */
    public SheetExecutorBase(PolyWorkSheet polyWorkSheet, Map parameterMap) {
        this.sheet = polyWorkSheet;
        this.parameterMap = parameterMap;
        initResults(polyWorkSheet);
    }



    /**
     * 初始化执行结果
     */
    void initResults(PolyWorkSheet polyWorkSheet) {
        // Pre-filling nulls lets setResult use List.set for any index below the block count,
        // whatever order results arrive in.
        int blockCount = polyWorkSheet.getBlockCount();
        this.results = new ArrayList(polyWorkSheet.getBlockCount());
        int i = 0; 
        for (int counter = blockCount; i < counter; i++) {
            results.add(null);
        }
    }

    /**
     * 模板
     */
    protected PolyWorkSheet sheet;
    
    /**
     * 执行结果
     */
    public List results;
    
    /**
     * 保存该模板的参数
     */
    protected Map parameterMap;

    /**
     * 模板块执行
     *
     * @param templateBlock 模板块
     * @param sheetExecuter 伺服执行者
     * @return 块执行者
     */
    public BlockExecuter createExecuter(TemplateBlock templateBlock, PolySheetExecutor sheetExecuter) {
        // The block itself chooses its executer type; the sheet executor argument may be null.
        return templateBlock.createExecuter(this.sheet,this.parameterMap, sheetExecuter);
    }

    public abstract int getSheetType();

    
    /**
     * 建立执行结果
     *
     * @param blockIndex 块号
     * @param theBlockResult 块结果
     */
    public void setResult(int blockIndex, ResultBlock theBlockResult) {
        UnitRectangle bound = theBlockResult.getBounds();
        
        // A frozen width is reduced by DELTA; otherwise the width is replaced with the block's
        // effective width. Height follows the same rule below.
        if (PolyCoreUtils.isFreezeWidth(theBlockResult)) {
        	bound.width = bound.width.subtract(UNITConstants.DELTA);
                        
        } else {
        	bound.width = theBlockResult.getEffectiveWidth();
        	
        }
        
        if (PolyCoreUtils.isFreezeHeight(theBlockResult)) {
        	bound.height = bound.height.subtract(UNITConstants.DELTA);
                        
        } else {
        	bound.height = theBlockResult.getEffectiveHeight();
        }
        
        // Replaces any earlier result for this block, as when a block is recalculated.
        results.set(blockIndex, theBlockResult);
    }

    /**
     * 主要执行方法
     */
    public abstract ResultReport buildReport();

}
