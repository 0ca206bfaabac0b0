/*
 * Describes a flat area chart as a category plot, stacked by default, with an option to draw
 * series as curves. createPlotGlyph builds an AreaPlotGlyph from the plot's data and axes and
 * passes the curve flag on. defaultChartData supplies two sample series over string or date
 * categories. readXML and writeXML keep the curve flag in an AreaAttr element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/*
 * 区域图对应的plot.
 * 
 */
public class AreaPlot extends CategoryPlot{

	private static final long serialVersionUID = -6892583553529732086L;
	
	private static final Object[] AREA_SERIES_NAME={"Jane","King"};//seriesName
	/**
	 * Two series of six string values each, matched by position to AREA_SERIES_NAME.
	 */
	private static final Object[][] AREA_VALUE={{"14","20","15","18","16","22"},{"6","9","12","8","13","18"}};			
	/**
	 * Shared static sample data; Area3DPlot returns this same instance.
	 */
	public static final ChartData AREACHARTDATA=
			new NormalChartData(ChartUtils.LONG_CATEGORY_STRING,AREA_SERIES_NAME,AREA_VALUE);//defaultchartdata
	
	private boolean isCurve=false; // 是否画成曲线
	
	public AreaPlot(){
		setStacked(true);
	}

	public AreaPlot(boolean isStacked){
		// Sets the inherited field directly, while the default constructor goes through
		// setStacked.
		this.isStacked = isStacked;
	}
	
	public boolean isSurpportZoomCategoryAxis(){
		 return true;
	}
	
	/**
	 * 设置是否将图画成曲线
	 * @param isCurve 
	 */
	public void setCurve(boolean isCurve){
		this.isCurve=isCurve;
	}
	
	/**
	 * 返回是否画成曲线
	 * @return 是否画成曲线
	 */
	public boolean isCurve(){
		return this.isCurve;
	}
	
	public String getPlotName() {
		String anchor = Inter.getLocText("I-AreaStyle_Normal");
		if (this.isStacked()) {
			anchor =new StringBuffer().append(
					Inter.getLocText("ChartF-Stacked")).append(anchor).toString();
		}
		
		if (this.getyAxis().isPercentage()) {
			anchor =new StringBuffer().append(
					Inter.getLocText("StyleFormat-Percent")).append(anchor).toString();
		}
		return anchor;
	}
	
	protected DataSeries createDataSeries(int seriesCount){
		return new DataSeries4Area(seriesCount);
	}
	
	public PlotGlyph createPlotGlyph(ChartData data){
		AreaPlotGlyph pg=new AreaPlotGlyph();
		
		install4PlotGlyph(pg,data);
		
		installAxisGlyph(pg,data);
		// Runs after installAxisGlyph, so it acts on the x axis glyph that call left in place.
		pg.getxAxisGlyph().setDrawBetweenTick(false);
		
		return pg;
	}

	public void install4PlotGlyph(AreaPlotGlyph pg,ChartData data){
		super.install4PlotGlyph(pg,data);
		pg.setCurve(this.isCurve);
		
	}

	public boolean matchPlotType(Plot plot) {
		return plot instanceof Area3DPlot || 
			   plot instanceof AreaPlot;
	}
	
	public ChartData defaultChartData(){
		// The cast assumes the x axis is a CategoryAxis, and any other type throws
		// ClassCastException. A date axis gets date categories and any other axis gets string
		// categories; each call builds new data.
		CategoryAxis xAxis = (CategoryAxis)this.getxAxis();
		
		if (xAxis.isDate()) {
			return new NormalChartData(ChartUtils.LONG_CATEGORY_DATE,AREA_SERIES_NAME,AREA_VALUE);
		} 
		
		return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, AREA_SERIES_NAME, AREA_VALUE);
	}	
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("AreaAttr".equals(tagName)) {
				this.setCurve(reader.getAttrAsBoolean("Curve", false));
			} else if ("Attr".equals(tagName)) {
				// Curve is accepted from either an AreaAttr or an Attr element, but writeXML
				// writes only AreaAttr.
				this.setCurve(reader.getAttrAsBoolean("Curve", false));
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		
		writer.startTAG("CategoryPlot");
		
		super.writeXML(writer);
		writer.startTAG("AreaAttr").attr("Curve", isCurve).end();
		
		writer.end();
	}
	
	public boolean equals(Object obj){
		
		return obj instanceof AreaPlot
		&& super.equals(obj)
		&& ((AreaPlot)obj).isCurve()==this.isCurve ;

	}
}
