/*
 * Holds the settings shared by every bar plot: orientation, series overlap and category interval.
 * They are copied onto a BarPlotGlyph when a plot glyph is installed and are written as a BarAttr
 * element after the parent's XML. Orientation also moves the axes and decides which features are
 * offered and which plots count as matching. This class writes no wrapping tag of its own. The
 * subclasses here open a CategoryPlot element around it.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.BarPlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 2D、3D条形图类型的场地基类
 * 
 */
public abstract class BarPlot extends CategoryPlot {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6388999613764540798L;

    /**
     * Overlap used when XML has no overlap attribute. It differs from the field's starting value
     * of 0.0, so a plot read without that attribute does not equal a newly built one.
     */
    private static final double STA_SERIES_GAP = -0.15;


    /**
     * Orientation flag read by the data sheet, category, naming and matching checks. Set it
     * through setHorizontal so that the axes move with it.
     */
    protected boolean isHorizontal = false;
    protected double seriesOverlapPercent = 0.0;
    protected double categoryIntervalPercent = 1.0;

    /**
     * 安装属性
     *
     * @param pg 条形图绘图对象
     * @param data 图表数据
     */
    public void install4PlotGlyph(BarPlotGlyph pg,  ChartData data) {
        // Parent attributes are installed first, then the three bar settings are copied onto the
        // glyph.
        super.install4PlotGlyph(pg, data);
        pg.setHorizontal(this.isHorizontal);
        pg.setSeriesOverlapPercent(this.seriesOverlapPercent);
        pg.setCategoryIntervalPercent(this.categoryIntervalPercent);
    }

    /**
     * Set if the bar is horizontal
     *
     * @param horizontal horizontal, true means the bar is horizontal
     */
    public void setHorizontal(boolean horizontal) {
        this.isHorizontal = horizontal;
        // The x and y axes swap positions 2 and 3 with orientation. Both axes must already exist,
        // since they are used without a null check.
        if (horizontal) {
            this.getxAxis().setPosition(2);
            this.getyAxis().setPosition(3);
        }else {
            this.getxAxis().setPosition(3);
            this.getyAxis().setPosition(2);
        }
    }

    /**
     * Check if the bar is horizontal.
     *
     * @return if bar is horizontal
     */
    public boolean isHorizontal() {
        return isHorizontal;
    }

    /**
     * Check if data sheet is surpported.
     * @return Surpported or not.
     *
     */
    public boolean isSurpportDataSheet() {
        // The data sheet and more than two category levels are both offered only for vertical
        // columns.
        return !isHorizontal;
    }

    /**
     * 条形图是否支持多于两级分类.
     * 
     * @return 支持则true.
     */
    public boolean isSurpportMoreCate() {
        return !isHorizontal;
    }

    /**
     * 设置系列间重合百分比
     * 
     * @param seriesOverlapPercent 系列间重合百分比
     */
    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    /**
     * 返回系列间重合百分比
     * 
     * @return 系列间重合百分比
     */
    public double getSeriesOverlapPercent() {
        return this.seriesOverlapPercent;
    }

    /**
     * 返回类型名称.
     * 
     * @return 类型名称.
     */
    public String getPlotName() {
        String name = "", plotName;
        if (isHorizontal()) {
            plotName = Inter.getLocText("ChartF-Bar");
        } else {
            plotName = Inter.getLocText("ChartF-Column");
        }
        // For example, a horizontal stacked plot with a percentage y axis gives Percent + Stacked
        // + Bar, and an unstacked vertical one gives just Column.
        if (isStacked()) {
            name += Inter.getLocText("ChartF-Stacked");
        }
        plotName = name + plotName;
        return  (this.getyAxis().isPercentage()? Inter.getLocText("StyleFormat-Percent") : "") + plotName;
    }

    /**
     * 设置类型间隔间隔百分比.
     * 
     * @param categoryIntervalPercents 间隔百分比
     */
    public void setCategoryIntervalPercent(double categoryIntervalPercents) {
        this.categoryIntervalPercent = categoryIntervalPercents;
    }

    /**
     * 返回类型间隔百分比.
     * 
     * @return 间隔百分比
     */
    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    /**
     * 判断bar图是否和当前指定的plot匹配
     *
     * @param plot 图表类型
     * @return 如果匹配返回true
     */
    public boolean match4GUI(Plot plot) {
        // Because && stops early, the cast runs only when the parent check passes, and it then
        // needs the plot to be a BarPlot. Bar3DPlot tests for its own type before calling this.
        return super.match4GUI(plot) && this.isHorizontal == ((BarPlot)plot).isHorizontal;
    }

    /**
     * 判断图表的Plot类型是否匹配
     *
     * @param plot 图表类型
     * @return 如果匹配返回true
     */
    public boolean matchPlotType(Plot plot) {
        // Any bar plot with the same orientation matches, whether or not it is stacked.
        return plot instanceof BarPlot && ((BarPlot)plot).isHorizontal == this.isHorizontal;
    }

    /**
     * 读取XML
     * @param reader xml输入源
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("BarAttr".equals(tagName)) {
                // This goes through setHorizontal, so reading BarAttr also repositions both axes.
                this.setHorizontal(reader.getAttrAsBoolean("isHorizontal", false));
                this.setSeriesOverlapPercent(reader.getAttrAsDouble("overlap", STA_SERIES_GAP));
                this.setCategoryIntervalPercent(reader.getAttrAsDouble("interval", 1.0));
            }
        }
    }

    /**
     * 写XML
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {

        super.writeXML(writer);

        // BarAttr is written after the parent's content and inside whatever element the caller has
        // open.
        writer.startTAG("BarAttr")
                .attr("isHorizontal", this.isHorizontal)
                .attr("overlap", this.seriesOverlapPercent)
                .attr("interval", this.categoryIntervalPercent)
                .end();
    }

    /**
     * 相等
     *
     * @param obj 被比较的对象
     * @return 相等判断
     */
    public boolean equals(Object obj) {

        // Doubles are compared exactly with ==, so the overlap and interval must match to the last
        // bit.
        return (obj instanceof BarPlot)
                && super.equals(obj)
                && (((BarPlot) obj).getCategoryIntervalPercent() == this.categoryIntervalPercent)
                && (((BarPlot) obj).getSeriesOverlapPercent() == this.seriesOverlapPercent)
                && (((BarPlot) obj).isHorizontal() == this.isHorizontal);
    }
}
