/*
 * Describes a flat bar or column plot, building a Bar2DPlotGlyph from the plot's attributes and
 * the chart data, then its axis glyphs. It supplies sample data for a new chart and omits the
 * legend when only one series is drawn. In XML it writes a CategoryPlot element holding the
 * parent's content plus a Bar2DAttr child that stores the pseudo-3D flag, which readXML restores
 * after the parent has read its own children.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class Bar2DPlot extends BarPlot {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 7944953095383884004L;

    /**
     * Localized series label followed by 1, 2 or 3, giving three series names that line up with
     * the three rows of BAR_2D_VALUES.
     */
    private static final Object[] BAR_SERIES_NAME = new Object[]{Inter.getLocText("ChartF-Series") + "1", Inter.getLocText("ChartF-Series") + "2",
            Inter.getLocText("ChartF-Series") + "3"};
    public static final Object[][] BAR_2D_VALUES = new Object[][]{{"40", "50", "30"}, {"35", "25", "15"},
            {"25", "45", "55"}};
    private boolean isSimulation3D = false;
    
	/**
	 * Constructor.
	 */
	public Bar2DPlot() {
		setxAxis(new CategoryAxis());
		setyAxis(new ValueAxis());
	}

	/**
	 * 构造.
	 * 
	 * @param stacked
	 *            如果为True则是堆积样式的条形图.
	 */
	public Bar2DPlot(boolean stacked) {
		// Unlike the no-argument constructor, this one sets no axes here. It raises the series
		// overlap percent from BarPlot's default of 0.0 to 1.
		this.isStacked = stacked;
		setSeriesOverlapPercent(1);
	}

	/**
	 * 是否支持趋势线.
	 * 
	 * @return 支持则true.
	 */
	public boolean isSurpportTrendLine() {
		// Trend lines are offered only for unstacked vertical columns.
		return !isStacked() && !isHorizontal();
	}

	/**
	 * 分类轴是否支持缩放.
	 * 
	 * @return 支持则true.
	 */
	public boolean isSurpportZoomCategoryAxis() {
		return !isHorizontal();
	}

	public PlotGlyph createPlotGlyph(ChartData chartData) {
		Bar2DPlotGlyph pg = new Bar2DPlotGlyph();
		this.install4PlotGlyph(pg, chartData);
		this.installAxisGlyph(pg, chartData);
		// This must come after installAxisGlyph, which gives the category axis glyph its setup;
		// only then can the flag be set on it.
		pg.getxAxisGlyph().setDrawBetweenTick(true);
		return pg;
	}

	protected void changeSeriesNameWhenBarCountNeed(int dataLength,
			DataPoint datapoint) {
		// The series tip is shown only when there is exactly one data entry.
		datapoint.setShowSeriesTip(dataLength == 1);
	}

	public LegendGlyph createLegendGlyph(PlotGlyph plot) {
		// A null plot or a single series gives no legend, so a one-series chart draws none.
		if (plot != null && plot.getSeriesSize() != 1) {
			return super.createLegendGlyph(plot);
		} else {
			return null;
		}
	}
	
	/**
	 * 返回是否伪3D
	 * @return 如果伪3D为true，否则为false
	 */
	public boolean isSimulation3D() {
		return isSimulation3D;
	}

	/**
	 * 设置是否为伪3D
	 * @param simulationd3D 如果为伪3D则为true，否则为false
	 */
	public void setSimulation3D(boolean simulationd3D) {
		this.isSimulation3D = simulationd3D;
	}

	/**
	 * Returns default chart data.
	 * 
	 */
	public ChartData defaultChartData() {
		// This cast assumes the x axis is a CategoryAxis, which the no-argument constructor sets.
		// A date axis gets date-typed categories and any other axis gets string categories, with
		// the same sample names and values in both cases.
		return ((CategoryAxis) this.getxAxis()).isDate()
				? new NormalChartData(ChartUtils.CATEGORY_DATE, Bar2DPlot.BAR_SERIES_NAME, Bar2DPlot.BAR_2D_VALUES)
				: new NormalChartData(ChartUtils.CATEGORY_STRING, Bar2DPlot.BAR_SERIES_NAME, Bar2DPlot.BAR_2D_VALUES);
	}
	
	/**
	 * 读取XML
	 * @param reader xml输入源
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "Bar2DAttr".equals(reader.getTagName())) {
			// Only Bar2DAttr holds it. If the attribute is missing it reads as true, while a
			// new plot starts as false.
			this.setSimulation3D(reader.getAttrAsBoolean("isSimulation3D", true));
		}
	}
	
	/**
	 * 写XML
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The outer CategoryPlot tag wraps the parent's output and Bar2DAttr, and the final end()
		// closes it.
		writer.startTAG("CategoryPlot");
		super.writeXML(writer);
		
		writer.startTAG("Bar2DAttr")
			.attr("isSimulation3D", this.isSimulation3D)
			.end();
		
		writer.end();
	}
	
	/**
	 * 相等
	 * @param obj 被比较的对象
	 * @return 相等判断
	 */
	public boolean equals(Object obj) {
		
		// Besides the parent's fields, this compares the pseudo-3D flag and checks plot styles
		// with ==, so two styles match only if they are the same instance or primitive value.
		return (obj instanceof Bar2DPlot) 
				&& super.equals(obj)
				&& (((Bar2DPlot)obj).isSimulation3D() == this.isSimulation3D)
				&& (((Bar2DPlot)obj).getPlotStyle() == this.getPlotStyle());
	}
}
