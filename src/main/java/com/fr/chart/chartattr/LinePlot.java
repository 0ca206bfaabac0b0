/*
 * Describes a category line chart. It adds a curve flag to the category plot and builds a
 * LinePlotGlyph that carries that flag. It names the chart type from its stacking, marker and
 * percent-axis settings, and compares plots for the GUI by marker type. The curve flag takes part
 * in XML reading and writing and in equals. On reading, the legacy showLine and showMarker
 * attributes of the Show tag become changes to the condition collection.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 折线图。
 */
public class LinePlot extends CategoryPlot {

	private static final long serialVersionUID = 8277372084403680598L;
	/**
	 * Two series names paired with the two rows of LINE_VALUE, six values each, used by
	 * defaultChartData as sample data.
	 */
	private static final Object[] LINE_SERIES_NAME = new Object[]{"N", "C"};
	private static final Object[][] LINE_VALUE = new Object[][]{
			new Object[]{"5", "40", "18", "14", "70", "85"},
			new Object[]{"36", "75", "53", "57", "40", "45"}
	};

	/**
	 * Copied onto the glyph in install4PlotGlyph; false after either constructor unless set later.
	 */
	private boolean isCurve;

	public LinePlot() {
		isCurve = false; // 非曲线

		// 默认为非堆积
		setStacked(false);
	}

	/**
	 * @param isStacked 是否堆积图
	 */
	public LinePlot(boolean isStacked) {
		// Leaves isCurve untouched, so it keeps the field default of false.
		this.isStacked = isStacked;
	}

	/**
	 * 是否支持趋势线。
	 * @return 非堆积时返回true，否则为false。
	 */
	public boolean isSurpportTrendLine() {
		// Stacked line plots report no trend-line support.
		return !isStacked();
	}

	/**
	 * 此图是否支持多个分类。
	 * @return 是
	 */
	public boolean isSurpportMoreCate() {
		return true;
	}

	/**
	 * 此图是否支持缩放分类轴。
	 * @return 是
	 */
	public boolean isSurpportZoomCategoryAxis() {
		return true;
	}

	/**
	 * 创建PlotGlyph。
	 *
	 * @param data 数据
	 * @return 复杂图表的PlotGlyph对象
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		LinePlotGlyph plotGlyph = new LinePlotGlyph();

		install4PlotGlyph(plotGlyph, data);
		installAxisGlyph(plotGlyph, data);
		// Applied after both install calls, so this x-axis setting is the last one made on the
		// glyph.
		plotGlyph.getxAxisGlyph().setDrawBetweenTick(true);

		return plotGlyph;
	}

	public void install4PlotGlyph(LinePlotGlyph linePlotGlyph, ChartData data) {
		super.install4PlotGlyph(linePlotGlyph, data);
		// The superclass install runs first, then the curve flag is copied onto the glyph.
		linePlotGlyph.setCurve(isCurve);
	}

	/**
	 * 标记是否要显示为曲线。
	 *
	 * @param cvr 是否为曲线
	 */
	public void setCurve(boolean cvr) {
		this.isCurve = cvr;
	}
	/**
	 * 是否为曲线
	 * @return 返回是否为曲线
	 */
	public boolean isCurve() {
		return this.isCurve;
	}

	/**
	 * 获得这个Plot在Legend上Marker Icon。
	 *
	 * @param series 数据列
	 * @param plotColors 颜色
	 * @return Marker Icon
	 */
	protected LineMarkerIcon getLegendMarkerIcon(DataSeries series, Color[] plotColors) {
		return getLegendMarkerIcon4Line(series, plotColors);
	}

	/**
	 * 返回Plot的名称
	 */
	public String getPlotName() {
		// A missing condition collection counts as having no default null marker.
		boolean matchingNull = this.getConditionCollection() == null ? false :
				this.getConditionCollection().isDefaultNullMarker();

		String matchingRet = Inter.getLocText("I-LineStyle_Line");
		if (matchingNull) {
			// Each later prefix goes in front of the text so far, so a stacked percent plot with
			// the default null marker reads as percent text, then stacked text, then data-marker
			// text, then the line text.
			matchingRet = Inter.getLocText(new String[]{"Data", "Marker"}) + matchingRet;
		}

		if (isStacked()) {
			matchingRet = Inter.getLocText("ChartF-Stacked") + matchingRet;
		}

		if (getyAxis().isPercentage()) {
			matchingRet = Inter.getLocText("StyleFormat-Percent") + matchingRet;
		}


		return matchingRet;
	}

	/**
	 * 折线图专用的GUI匹配,标记样式的匹配
	 *
	 * @param cp 要比较的图表类型
	 * @return 返回是否匹配
	 */

	public boolean match4GUI(Plot cp) {
		if (cp == null) {
			return false;
		}
		//markerType
		DataSeriesCondition colond = cp.exsitMarkerType();
		// When cp has no marker-type condition, the plots match only if this plot's own marker
		// type is RoundFilledMarker, and a plot with none fails. Otherwise both conditions must be
		// equal. The superclass match must hold in every case.
		DataSeriesCondition pltcond = this.exsitMarkerType();

		//默认状态下按 RoundFilledMarker 判断
		return super.match4GUI(cp) &&
				((colond == null) ?
						ComparatorUtils.equals(pltcond != null ? ((AttrMarkerType) pltcond).getMarkerType() : null, "RoundFilledMarker") :
						ComparatorUtils.equals(pltcond, colond));
	}

	/**
	 * 判断图表类型是否匹配
	 *
	 * @param cp 要比较的图表类型
	 * @return 返回是否匹配
	 */

	public boolean matchPlotType(Plot cp) {
		return (cp instanceof LinePlot);
	}

	/**
	 * 获得图表的默认数据
	 *
	 * @return 图表的默认数据
	 */
	public ChartData defaultChartData() {
        // The x-axis is cast to CategoryAxis. A date axis gets date categories and any other gets
        // string categories, with the same series names and values in both cases.
        if(((CategoryAxis)getxAxis()).isDate()){
            return new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, LINE_SERIES_NAME, LINE_VALUE);

        }
		return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, LINE_SERIES_NAME, LINE_VALUE);
	}

	/**
	 * 从xml中读取的chart
	 *
	 * @param reader xml阅读器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		// Only child nodes can be the Show tag; other nodes are handled by the superclass call
		// alone.
		if (!reader.isChildNode()) {
			return;
		}

		if ("Show".equals(reader.getTagName())) {
			// Curve is false when the attribute is absent.
			this.setCurve(reader.getAttrAsBoolean("Curve", false));
			// 老版本兼容 将Show折线和Show数据转换成ConditionCollection
			boolean hasLine = reader.getAttrAsBoolean("showLine", true);
			// showLine and showMarker default to true, so only an explicit false changes the
			// condition collection; the boolean argument is true for the line case and false for
			// the marker case.
			if (!hasLine) {
				ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
			}
			boolean hasMarker = reader.getAttrAsBoolean("showMarker", true);
			if (!hasMarker) {
				ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
			}
		}
	}

	/**
	 * 将chart写入XML中去
	 *
	 * @param writer XML写入器
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Everything is wrapped in a CategoryPlot element. Show carries only Curve, so showLine
		// and showMarker are never written back and are read as true next time.
		writer.startTAG("CategoryPlot");
		super.writeXML(writer);
		writer.startTAG("Show")
				.attr("Curve", isCurve)
				.end();
		writer.end();
	}

	/**
	 * 克隆
	 *
	 * @return 返回克隆的对象
	 * @throws CloneNotSupportedException 抛出异常
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 判断两个对象是否相等
	 *
	 * @param ob 比较的对象
	 * @return 返回是否相等
	 */
	public boolean equals(Object ob) {
		// Two line plots are equal only if the superclass check passes and both have the same
		// curve flag.
		return (ob instanceof LinePlot) && super.equals(ob)
				&& ((LinePlot) ob).isCurve() == isCurve;
	}

}
