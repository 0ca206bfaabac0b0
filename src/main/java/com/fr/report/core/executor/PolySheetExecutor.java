/*
 * Runs every block of a poly sheet and assembles the finished sheet, for either paged or analysis
 * output. The constructor indexes blocks by name in sheet order. It also sizes parallel per-block
 * lists (state, executer, dependency row, estimate) to the block count. A build method installs a
 * sheet-type-specific SheetExecutorBase, creates one block executer per block, then lets the
 * inherited scheduling loop run them. estimateBlock and applyBlockResult bracket each block's
 * start and result, and results are stored through the sheet executor by block index. The sheet
 * executor exists only during a build, so result lookups work only then.
 */
package com.fr.report.core.executor;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.core.expand.block.BlockReferenceManager;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.script.Calculator;
import com.fr.stable.ListMap;
import antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 组合模板管理器
 *
  */
public class PolySheetExecutor extends BlockReferenceManager {

    /**
     * 构造器
     */
    public PolySheetExecutor(PolyWorkSheet polyWorkSheet, Map parameterMap) {
        // With a null sheet the per-block lists stay unset, and both build methods return null
        // before touching them.
        if (polyWorkSheet != null) {
            int blockCount = polyWorkSheet.getBlockCount();
            this.blockMap = new ListMap(blockCount);
            blockStates = new IntList(blockCount);
            executers = new ArrayList(blockCount);
            blockDependencies = new ArrayList(blockCount);
            estimates = new ArrayList(blockCount);
            
            for (int i = 0; i < blockCount; i++) {
                TemplateBlock templateBlock = (TemplateBlock)polyWorkSheet.getBlock(i);
                this.blockMap.put(templateBlock.getBlockName(), templateBlock);
                blockStates.add(0);
                executers.add(null);
                // Each block gets a dependency row with one slot per block, all zero at first.
                blockDependencies.add(new int[blockCount]);
                estimates.add(null);
            }
        }
        this.polySheet = polyWorkSheet;
        this.parameterMap = parameterMap;
    }

    
    
    
    /**
     * 构建分页用的组合报表
     *
     * @return 分页组合报表
     */
    public PagePolySheet buildPagePolySheet() {
        if (this.polySheet == null) {
            return null;
        }
        
        this.executer = new PageSheetExecutor(polySheet, this.parameterMap);

        executeBlocks();

        try {
            // executer is reset even when buildReport throws, so each build starts from a new
            // sheet executor.
            return (PagePolySheet)executer.buildReport();
        } finally {
            executer = null;
        }
    }
    
    
    /**
     * 构建分析服务用的组合报表
     * 
     * @return 分析组合报表
     */
    public AnalyPolySheet buildAnalyPolySheet() {
    	if (this.polySheet == null) {
			return null;
		}

    	this.executer = new AnalySheetExecutor(polySheet, this.parameterMap);

		executeBlocks();

		try {
			return (AnalyPolySheet) executer.buildReport();
		} finally {
			executer = null;
		}

	}

    /**
     * 报表块
     */
    protected PolyWorkSheet polySheet;

    /**
     * 执行者
     */
    protected SheetExecutorBase executer;

    
    /**
     * 主要执行方法
     */
    protected void executeBlocks() {
        int count = blockMap.size();
        for (int i = 0; i < count; i++) {
            TemplateBlock templateBlock = (TemplateBlock)((blockMap.getByIndex(i)));
            currentIndex = i;
            BlockExecuter blockExecuter = null;
            // A block gets this manager as reference resolver when any cell formula references a
            // block, or when the block is a chart; otherwise it is created without one.
            // hasBlockReferences rescans every formula on each pass, and its answer is the same
            // for every block.
            if (!hasBlockReferences() && 
            	!(templateBlock instanceof PolyChartBlock)) {
                blockExecuter = executer.createExecuter(templateBlock, null);
            } else {
                blockExecuter = executer.createExecuter(templateBlock, this);
            }

            executers.set(currentIndex, blockExecuter);
        }
        // Each round runs whichever executer sits at currentIndex after hasNextBlock returns true.
        while (hasNextBlock()) {
            BlockExecuter blockExecuter = currentBlockResult();
            executeBlock(blockExecuter);
        }
    }

    
    /**
     * 开始执行块
     * 
     * @param blockExecuter 块执行者.
     * @return 块执行者返回的值.
     */
    protected long estimateBlock(BlockExecuter blockExecuter) {
        // For a chart block this value is the start time, later passed back to createResultBlock.
        return blockExecuter.startExecution(executer.getSheetType());
    }

    /**
     * 生成块结果并保存到当前块号.
     * 
     * @param result 块执行者.
     * @param estimateRender 开始执行时返回的值.
     */
    protected void applyBlockResult(BlockExecuter result, long estimateRender) {   
        // The result is stored at currentIndex, the block being executed now.
        executer.setResult(currentIndex, result.createResultBlock(executer.getSheetType(), estimateRender));
    }

    /**
     * 用保存的值重新生成指定块的结果
     * 
     * @param blockIndex 块号.
     */
    protected void recalculateBlock(int blockIndex) {
        // Requires estimates to hold a Long at blockIndex; a null entry fails on unboxing.
        executer.setResult(blockIndex, ((BlockExecuter)executers.get(blockIndex)).createResultBlock(executer.getSheetType(), ((Long)estimates.get(blockIndex)).longValue()));
    }

    /**
     * 返回块的名字
     * 
     * @param intervalLiterals 节点集合
     * @param nodeIndex 节点号
     * @return 返回名称
     */
    protected String getBlockNameAt(List intervalLiterals, int nodeIndex) {
        return ((BlockIntervalLiteral)intervalLiterals.get(nodeIndex)).getBlockName();
    }

    protected BlockExecuter currentBlockResult() {
        return (BlockExecuter)executers.get(currentIndex);
    }
    
    
	public TemplateElementCase getTemplateCase(int index) {
		TemplateBlock tb = (TemplateBlock) blockMap.getByIndex(index);
		// Only cell blocks are element cases; chart and other blocks give null.
		if (tb.isCells()) {
			return (TemplateElementCase) tb;
		} else {
			return null;
		}
	}

	public boolean hasBlockReferences() {
		// With one block or none there is nothing to reference, so the scan is skipped.
		if (blockMap.size() <= 1) {
			return false;
		}
		boolean result = false;
		List blockIntervalLiterals = new ArrayList();
		for (int i = 0, len = blockMap.size(); i < len; i++) {
			TemplateElementCase tec = getTemplateCase(i);
			if (tec == null) {
				continue;
			}
			for (Iterator iter = tec.cellIterator(); iter.hasNext();) {
				TemplateCellElement e = (TemplateCellElement) iter.next();
				if (e == null) {
					continue;
				}
				Object value = e.getValue();
				if (value instanceof Formula) {
					try {
						Formula f = (Formula) value;// 公式
						// Each formula is parsed anew and its block interval literals are gathered
						// into one shared list; the first one found makes the answer true.
						Calculator.createCalculator().parse(f.getContent()).trav4HuntBIL(blockIntervalLiterals);
						if (blockIntervalLiterals.size() > 0) {
							result = true;
							// This break leaves only the current block's cell loop; later blocks
							// are still parsed but cannot change the result.
							break;
						}
					} catch (ANTLRException exception) {
						// A formula that fails to parse is logged and skipped, not counted as a
						// reference.
						FRContext.getLogger().error(exception.getMessage(), exception);
					}
				}
			}
		}
		return result;
	}
	

	public ResultElementCase getResultCase(int index) {
		// Works only while a build is running and after this block's result was set; a null slot
		// fails on isCells.
		ResultBlock rb = (ResultBlock) executer.results.get(index);
		if (rb.isCells()) {
			return (ResultElementCase) rb;
		} else {
			return null;
		}
	}
}
