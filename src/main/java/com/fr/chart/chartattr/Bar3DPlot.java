/*
 * Describes a 3D bar or column plot that adds depth, a projection, horizontal drawing and a series
 * interval percent to the shared bar settings. createPlotGlyph builds a Bar3DPlotGlyph, copies the
 * bar settings through BarPlot, then the 3D settings, and finally installs the axis glyphs. In XML
 * the 3D settings go in an Attr3D child and the projection in its own child, inside a CategoryPlot
 * element. clone copies the projection so that a clone does not share it with the original.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.Plot3D;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 3D的条形图类型
 * 
 */
public class Bar3DPlot extends BarPlot implements Plot3D {
    /**
	 * serialVersion
	 */
	private static final long serialVersionUID = 3019714978415207642L;
	/**
	 * Copied onto the glyph unchanged. A missing XML attribute reads back as 0.0.
	 */
	private double seriesIntervalPercent = 0.0;
    /**
     * -1 marks depth as unset: writeXML leaves out the deep attribute for it, and readXML falls
     * back to -1, so a round trip keeps it.
     */
    private int deep = -1;

    private Projection projection = new Projection();
    private boolean horizontalDrawBar = false;

    private static final String[] BAR_3D = new String[]{"Cat", "Dog"};
    private static final String[] BAR_SERIES = new String[]{"Food", "Apple"};
    private static final String[][] BAR_VALUE = new String[][]{{"10", "10"}, {"20", "20"}};
    /**
     * This single static instance is what defaultChartData hands to every caller.
     */
    private static final NormalChartData BAR_DATA = new NormalChartData(Bar3DPlot.BAR_3D, Bar3DPlot.BAR_SERIES, Bar3DPlot.BAR_VALUE);


    /**
     * 设置系列间间隔百分比
     * 
     * @param seriesIntervalPercent
     *            系列间间隔百分比
     */
    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    /**
     * 返回系列间间隔百分比
     * 
     * @return 系列间间隔百分比
     */
    public double getSeriesIntervalPercent() {
        return this.seriesIntervalPercent;
    }

    /**
     * 返回类型名称.
     * 
     * @return 类型名称.
     */
    public String getPlotName() {
        String name = super.getPlotName();
        if (isHorizontalDrawBar()) {
            // For example, a horizontal plot drawn landscape gives the 3D label + "Bar" +
            // "(Landscape)", using the localized texts.
            name += "(" + Inter.getLocText("PageSetup-Landscape") + ")";
        }
        return Inter.getLocText("Chart_3D") + name;
    }

    /**
     * 设置3D透视关系.
     * 
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * 返回3D透视关系.
     * 
     */
    public Projection getProjection() {
        return this.projection;
    }

    /**
     * 设置是否横向绘制柱形
     * @param isLandscape true横向绘制
     */
	public void setHorizontalDrawBar(boolean isLandscape) {
        horizontalDrawBar = isLandscape;
    }


    /**
     * 判断是否横向绘制柱形
     * @return true横向绘制
     */
    public boolean isHorizontalDrawBar() {
        return horizontalDrawBar;
    }

    public void setDeep(int value) {
        deep = value;
    }

    public int getDeep() {
        return deep;
    }

    /** 创建PlotGlyph */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        // Because pg is typed Bar3DPlotGlyph, the call below picks the overload that also copies
        // the 3D fields, not BarPlot's version.
        Bar3DPlotGlyph pg = new Bar3DPlotGlyph();
        this.install4PlotGlyph(pg, chartData);
        this.installAxisGlyph(pg, chartData);
        pg.getxAxisGlyph().setDrawBetweenTick(true);
        return pg;
    }

    public void install4PlotGlyph(Bar3DPlotGlyph pg,  ChartData chartData) {
        // BarPlot's version runs first and copies orientation, overlap and category interval; the
        // 3D-only fields are set after it.
        super.install4PlotGlyph(pg, chartData);
        pg.setDeep(this.deep);
        pg.setProjection(this.projection);
        pg.setHorizontalDrawBar(this.horizontalDrawBar);
        pg.setSeriesIntervalPercent(this.seriesIntervalPercent);
    }

    public boolean isSurpport3D() {
        return true;
    }

    public boolean is3D() {
        return true;
    }

    public boolean match4GUI(Plot gui) {
        // The instanceof test runs first, so BarPlot.match4GUI's cast to BarPlot cannot fail here.
        // Plots also need the same horizontal drawing to match.
        if (!(gui instanceof Bar3DPlot) || !super.match4GUI(gui)) return false;
        return this.horizontalDrawBar == ((Bar3DPlot) gui).horizontalDrawBar;
    }

    /**
     * Returns default chart data.
     * 
     */
    public ChartData defaultChartData() {
        // Every call returns the same shared object rather than a new one, so changing it affects
        // all callers.
        return Bar3DPlot.BAR_DATA;
    }
    
	/**
	 * 读取XML
	 * @param reader xml输入源
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			if ("Attr3D".equals(tagName)) {
				// Attr3D attributes missing from the XML fall back to the same values as the field
				// initializers.
				this.horizontalDrawBar = reader.getAttrAsBoolean("horizontalDrawBar", false);
				this.setSeriesIntervalPercent(reader.getAttrAsDouble("seriesIntervalPercent", 0.0));
				this.setDeep(reader.getAttrAsInt("deep", -1));
			} else if ("Projection".equals(tagName)) {
				// The projection is rebuilt from a fresh Projection filled by the reader,
				// replacing the current one.
				this.setProjection((Projection) reader.readXMLObject(new Projection()));
			}
		}
	}
	
	/**
	 * 写XML
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CategoryPlot");
		super.writeXML(writer);
		
		writer.startTAG("Attr3D")
			.attr("horizontalDrawBar", this.horizontalDrawBar)
			.attr("seriesIntervalPercent", this.seriesIntervalPercent);
		// Leaving out the unset value keeps the element short; readXML's -1 fallback restores it.
		if (this.deep != -1) {
			writer.attr("deep", this.deep);
		}
		// Attr3D must be closed before the projection is written, so the projection becomes a
		// sibling child of CategoryPlot and not a child of Attr3D.
		writer.end();

        if ( getProjection() != null ) {
            getProjection().writeXML(writer);
        }
		
		// This closes the CategoryPlot tag opened at the start.
		writer.end();
	}
	
	/** 
	 * 克隆
	 * @return 克隆对象
	 * @throws CloneNotSupportedException 克隆不支持异常
	 */
	public Object clone() throws CloneNotSupportedException {
		Bar3DPlot plot = (Bar3DPlot) super.clone();
		if (projection != null) {
			// Only the projection is copied again here, so a cloned plot can change its
			// perspective without touching the source plot.
			plot.projection = (Projection)this.projection.clone();
		}
		return plot;
	}
	
	/**
	 * 相等
	 * @param obj 被比较的对象
	 * @return 相等判断
	 */
	public boolean equals(Object obj) {
		// The doubles are compared with ==, so the series interval must match exactly. The
		// projection comparison goes through ComparatorUtils instead of calling equals directly.
		return (obj instanceof Bar3DPlot) 
			   && super.equals(obj)
			   && (((Bar3DPlot)obj).isHorizontalDrawBar() == this.horizontalDrawBar)
			   && (((Bar3DPlot)obj).getDeep() == this.deep)
			   && (((Bar3DPlot)obj).getSeriesIntervalPercent() == this.seriesIntervalPercent)
			   && (ComparatorUtils.equals(((Bar3DPlot)obj).getProjection(), this.projection));
	}
}
