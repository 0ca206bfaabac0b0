package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.TopChartData;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.CategoryPlotGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of values by category (bars, lines, areas), with a category axis and a value axis.
 */
public abstract class CategoryPlot extends Plot {

    protected boolean isStacked = false;
    private Axis xAxis = new CategoryAxis();
    private ValueAxis yAxis = new ValueAxis();

    public boolean isStacked() {
        return isStacked;
    }

    public void setStacked(boolean stacked) {
        this.isStacked = stacked;
    }

    public Axis getxAxis() {
        return xAxis;
    }

    public void setxAxis(Axis xAxis) {
        this.xAxis = xAxis;
    }

    public ValueAxis getyAxis() {
        return yAxis;
    }

    public void setyAxis(ValueAxis yAxis) {
        this.yAxis = yAxis;
    }

    /**
     * Trend lines are offered only when the series are not stacked.
     */
    public boolean isSurpportTrendLine() {
        return !isStacked;
    }

    public void install4PlotGlyph(CategoryPlotGlyph pg, ChartData data) {
        super.install4PlotGlyph(pg, data);
        pg.setStacked(isStacked);
    }

    /**
     * Gives the glyph its axes: the category labels of the data and the value axis settings.
     */
    public void installAxisGlyph(CategoryPlotGlyph pg, ChartData data) {
        CategoryAxisGlyph x = new CategoryAxisGlyph();
        // Null data gives an empty label array.
        int count = data == null ? 0 : data.getCategoryLabelCount();
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            // TopChartData supplies its present labels. Other data supplies the original labels.
            labels[i] = Utils.objectToString(data instanceof TopChartData
                    ? ((TopChartData) data).getCategoryPresentLabel(i) : data.getCategoryOriginalLabel(i));
        }
        x.setCategoryLabels(labels);
        pg.setxAxisGlyph(x);
        ValueAxisGlyph y = new ValueAxisGlyph();
        // A null value axis counts as not percentage.
        y.setPercentage(yAxis != null && yAxis.isPercentage());
        pg.setyAxisGlyph(y);
    }

    public boolean match4GUI(Plot plot) {
        // Casts plot and calls getyAxis on both plots, so plot must be a CategoryPlot and both
        // value axes must be set.
        return super.match4GUI(plot) && ((CategoryPlot) plot).isStacked == isStacked
                && ((CategoryPlot) plot).getyAxis().isPercentage() == getyAxis().isPercentage();
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads its own tags first. The tags below belong to this class.
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("CategoryAttr".equals(tagName)) {
            isStacked = reader.getAttrAsBoolean("isStacked", isStacked);
        } else if ("xAxis".equals(tagName)) {
            // The x axis is always rebuilt as a CategoryAxis, whatever Axis class was set before
            // writing.
            CategoryAxis axis = new CategoryAxis();
            reader.readXMLObject(axis);
            xAxis = axis;
        } else if ("yAxis".equals(tagName)) {
            ValueAxis axis = new ValueAxis();
            reader.readXMLObject(axis);
            yAxis = axis;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The superclass content comes first, then the stacking flag, then the axes.
        writer.startTAG("CategoryAttr").attr("isStacked", isStacked).end();
        if (xAxis != null) {
            // The axes write only attributes, so their element is opened and closed here.
            writer.startTAG("xAxis");
            xAxis.writeXML(writer);
            writer.end();
        }
        if (yAxis != null) {
            writer.startTAG("yAxis");
            yAxis.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof CategoryPlot && super.equals(obj)
                && ((CategoryPlot) obj).isStacked == isStacked
                && ComparatorUtils.equals(((CategoryPlot) obj).xAxis, xAxis)
                && ComparatorUtils.equals(((CategoryPlot) obj).yAxis, yAxis);
    }

    public Object clone() throws CloneNotSupportedException {
        CategoryPlot cloned = (CategoryPlot) super.clone();
        // Deep copy of both axes, so editing the clone's axes leaves the original's unchanged.
        if (xAxis != null) {
            cloned.xAxis = (Axis) xAxis.clone();
        }
        if (yAxis != null) {
            cloned.yAxis = (ValueAxis) yAxis.clone();
        }
        return cloned;
    }
}
