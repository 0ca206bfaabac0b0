/*
 * XML-serializable filter settings under the tag "FilterDefinition". Implementations rewrite their
 * formulas for a MOD_COLUMN_ROW change and report the cells they depend on for a Calculator.
 */
package com.fr.base.chartdata;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * 
 *筛选编辑
 */
public interface FilterDefinition extends XMLable{

	public static final String XML_TAG = "FilterDefinition";
	
	/**
	 * 更改
	 */
	public void modDefinitionFormulaString(MOD_COLUMN_ROW type);
	
	
	/**
	 * 寻找依赖的单元格
	 * @param c 算子
	 * @return 依赖的单元格
	 */
	public String []getDependence(Calculator c);
}
