/*
 * Contract for an XML-serializable set of charts. Charts are added, counted, named and fetched by
 * index, and the plot can be switched. Given a Calculator, it resolves formulas, lists dependences
 * and builds an execution sequence. It also creates a BaseChartPainter for a table-data index and
 * a chart index, either with formulas handled or with no data.
 */
package com.fr.base.chart;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.util.List;

public interface BaseChartCollection extends XMLable{

	public static final String XML_TAG = "CC";
	
	public static final float CHART_DEFAULT_WIDTH = 507f;
	public static final float CHART_DEFAULT_HEIGHT = 340f;
	
	public void setID(String id);
	
	public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int tableDataIndex, int chartIndex);
	
	public BaseChartPainter createChartPainterNoData(Calculator calculator, int tableDataIndex, int chartIndex);
	
	public String[] getDependence(Calculator calculator);
	
	public void addChart(BaseChart chart);
	
	public void modFormulaString(MOD_COLUMN_ROW type);
	
	public void switchPlot(BasePlot plot);
	
	public void dealFormula(Calculator c);
	
	public List buidExecuteSequenceList(Calculator c);
	
	public int getChartCount();
	
	public String getChartName(int index);
	
	public BaseChart getChartWithIndex(int index);
	
	public void removeAllNameObject();
	
}
