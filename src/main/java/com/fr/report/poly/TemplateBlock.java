/*
 * Adds to Block what a template block needs: a replaceable PolyBlockAttr, observation of property
 * changes, and createExecuter, which builds the executor that runs the block against a template
 * report, a parameter map and a sheet executor.
 */
package com.fr.report.poly;

import com.fr.form.event.PropertyObservable;
import com.fr.report.TemplateReport;
import com.fr.report.core.executor.PolySheetExecutor;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.stable.Block;
import com.fr.report.stable.PolyBlockAttr;

import java.util.Map;

public interface TemplateBlock extends Block, PropertyObservable {
	/**
	 * 块属性。
	 * @param blockAttr
	 */
	public void setBlockAttr(PolyBlockAttr blockAttr);

	/**
	 * 生成执行器
	 * @param poly
	 * @param formParaMap
	 * @param sheetExecutor
	 * @return 执行器
	 */
	public BlockExecuter createExecuter(TemplateReport poly, Map formParaMap, PolySheetExecutor sheetExecutor);
}
