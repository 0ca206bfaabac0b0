/*
 * Describes a three-dimensional area chart as a category plot with a projection, a series interval
 * percent and a depth. createPlotGlyph builds an Area3DPlotGlyph, lets the parent install the
 * data, adds the 3D settings, then installs the axes. readXML and writeXML keep the 3D settings in
 * an Area3DAttr element and a Projection element, inside the CategoryPlot element that also holds
 * the parent content. clone copies the projection, so copies do not share it.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Area3DPlotGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Plot3D;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/*
 * 三维区域图Plot.
 * 
 */
public class Area3DPlot extends CategoryPlot implements Plot3D {

	private static final long serialVersionUID = -2168856417697999430L;

	private Projection projection=new Projection();
	private double seriesIntervalPercent=1;
	/**
	 * The default depth is -1. writeXML skips the deep attribute at this value and readXML falls
	 * back to -1, so a round trip keeps it.
	 */
	private int deep=-1;
	
	public PlotGlyph createPlotGlyph(ChartData data){
		
		Area3DPlotGlyph pg= new Area3DPlotGlyph();
		// Data is installed before the axes, the same order AreaPlot uses.
		install4PlotGlyph(pg,data);
		installAxisGlyph(pg,data);
		
		return pg;
	}
	//regist area3d plot
	public void install4PlotGlyph(Area3DPlotGlyph pg,ChartData data){
		super.install4PlotGlyph(pg,data);
		// The glyph gets this plot's own projection instance, not a copy.
		pg.setProjection(projection);
		pg.setDeep(this.deep);
		pg.setSeriesIntervalPercent(this.seriesIntervalPercent);
	}
	protected void dealCondition(LineMarkerIcon icon,DataSeries ds,Color[] customColor){
		dealColorCondition(icon,ds,customColor);

	}

	public boolean isSurpport3D() {
		return true;
	}
	
	/**
	 * is 3D
	 * @return is 3D
	 */
	public boolean is3D(){
		return true;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;	
	}
	
	public Projection getProjection(){
		return projection;
	}
	
	public String getPlotName() {
		String anchor = Inter.getLocText("I-AreaStyle_Normal");
		if (isStacked()) {
			// The prefixes stack in front of the area name. A stacked percentage plot yields the
			// 3D text, then the percent text, then the stacked text, then the area text.
			anchor =new StringBuffer().append(
					Inter.getLocText("ChartF-Stacked")).append(anchor).toString();
		}

		if (this.getyAxis().isPercentage()) {
			anchor =new StringBuffer().append(
					Inter.getLocText("StyleFormat-Percent")).append(anchor).toString();
		}
		return new StringBuffer().append(
				Inter.getLocText("Chart_3D")).append(anchor).toString();
	}
	
	public void setDeep(int deep) {
		this.deep = deep;
	}
	
	public int getDeep(){
		return this.deep;
	}
	
	public void setSeriesIntervalPercent(double percent) {
		this.seriesIntervalPercent = percent;
	}
	
	public double getSeriesIntervalPercent(){
		return this.seriesIntervalPercent;
	}
	
	public boolean matchPlotType(Plot plot) {
		// Flat and 3D area plots count as the same plot type.
		return plot instanceof Area3DPlot || 
			   plot instanceof AreaPlot;
	}
	
	public ChartData defaultChartData()
	{		
		// Unlike AreaPlot, this returns the shared string-category sample data whatever the x axis
		// holds.
		return AreaPlot.AREACHARTDATA;
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Projection".equals(tagName)) {
				this.projection = (Projection)reader.readXMLObject(new Projection());
			} else if ("Area3DAttr".equals(tagName)) {
				this.seriesIntervalPercent = reader.getAttrAsDouble("seriesIntervalPercent",1.0);
				this.deep = reader.getAttrAsInt("deep", -1);
			}
		}
	}
    
    public int[] getInteractivePaneArrayThatNotSurpport() {
        int[] ret = {2};
        return ret;
    }
	
	public void writeXML(XMLPrintWriter writer) {
		// Content goes under a CategoryPlot element, the same element name that AreaPlot writes.
		writer.startTAG("CategoryPlot");
		
		super.writeXML(writer);
		writer.startTAG("Area3DAttr")
			  .attr("seriesIntervalPercent", this.seriesIntervalPercent);
		if (this.deep != -1) {
			writer.attr("deep", this.deep);
		}
			  writer.end();
		
		if (this.projection != null) {
			this.projection.writeXML(writer);
		} 
		
		writer.end();
	}
	
	public Object clone() throws CloneNotSupportedException{	
		Area3DPlot pl=(Area3DPlot)super.clone();
		// The projection is cloned here so the copy does not share it with this plot; the two
		// numeric fields need no extra work.
		if(this.projection!=null){
			pl.projection=(Projection)this.projection.clone();
		}
		
		return pl;
	}
	
	public boolean equals(Object obj){
		return obj instanceof Area3DPlot
		&& super.equals(obj)
		&& ((Area3DPlot)obj).getSeriesIntervalPercent() == this.seriesIntervalPercent
		&& ((Area3DPlot)obj).getDeep() == this.deep
		&& ComparatorUtils.equals(((Area3DPlot)obj).getProjection(), this.projection);
	}	
}
