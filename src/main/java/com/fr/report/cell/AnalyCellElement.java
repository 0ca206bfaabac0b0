/*
 * Result cell interface for smart analysis, combining widget, dynamic-attribute, present-value and
 * expandable behaviour with a box element, indexed son box cells, a flState value and a
 * self-filter flag.
 */
package com.fr.report.cell;

import com.fr.report.core.expand.BoxElement;
import com.fr.report.core.expand.ExpandableCell;

/**
 * 主要用于智能分析
 */
public interface AnalyCellElement extends ResultCellElement, WidgetAttrElem, DynamicAttrElem, PresentValueElem, ExpandableCell {
	
	public BoxElement getBoxElement();
	
	public int getSonBoxCESize();
	
	public AnalyCellElement getSonBoxCE(int i);
	
	public int getFlState();
	
	public void setFlState(int flState);
	
	public boolean isSelfFilter();
	
	public void setSelfFilter(boolean selfFilter);

}
