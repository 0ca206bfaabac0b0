package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BasePlot;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.NormalData;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionCollection;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.TopChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A plot kind: builds the plot glyph that draws the chart data, and the legend for it.
 */
public abstract class Plot implements BasePlot {

    /**
     * Legend and conditions may be set to null; creating the legend, writing and cloning all check
     * for it.
     */
    private Legend legend = new Legend();
    private ConditionCollection conditionCollection = new ConditionCollection();
    private int plotStyle = 0;
    private boolean showDataLabel = false;

    /**
     * The glyph that draws data.
     */
    public abstract PlotGlyph createPlotGlyph(ChartData chartData);

    /**
     * The sample data pictured when the chart has none of its own.
     */
    public abstract ChartData defaultChartData();

    /**
     * Whether plot is of the same kind.
     */
    public abstract boolean matchPlotType(Plot plot);

    /**
     * The data of a chart whose definition gives none: empty.
     */
    public ChartData createNullChartData() {
        // No categories, no series and no values.
        return new NormalChartData(new Object[0], new Object[0], new Object[0][0]);
    }

    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection;
    }

    public int getPlotStyle() {
        return plotStyle;
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    public boolean isShowDataLabel() {
        return showDataLabel;
    }

    public void setShowDataLabel(boolean showDataLabel) {
        this.showDataLabel = showDataLabel;
    }

    /**
     * The marker attribute of the series, or null.
     */
    public DataSeriesCondition exsitMarkerType() {
        return conditionCollection == null ? null : conditionCollection.getDataSeriesCondition(AttrMarkerType.XML_TAG);
    }

    /**
     * The series colours: the server's chart style's, else the default ones.
     */
    public Color[] getPlotColors() {
        // The server style's colours are used only when it has at least one.
        AttrFillStyle fill = ChartUtils.getColorFillStyleInPre();
        if (fill != null && fill.getColorSize() > 0) {
            return fill.getColors();
        }
        return PlotGlyph.DEFAULT_COLORS;
    }

    /**
     * Gives the glyph this plot's attributes and the series of the data.
     */
    public void install4PlotGlyph(PlotGlyph pg, ChartData data) {
        // Style, colours and conditions are set before the series are added.
        pg.setPlotStyle(plotStyle);
        pg.setColors(getPlotColors());
        pg.setConditionCollection(conditionCollection);
        addSeries2PlotGlyph(pg, data);
    }

    protected DataSeries createDataSeries(int seriesIndex) {
        return new DataSeries(seriesIndex);
    }

    /**
     * Shows the series in a point's tip; some plots leave it out.
     */
    protected void changeSeriesNameWhenBarCountNeed(int dataLength, DataPoint datapoint) {
        // The tip shows the series only when there is at least one series.
        datapoint.setShowSeriesTip(dataLength > 0);
    }

    /**
     * One series per data series, one point per category.
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Data that is not NormalData gets no series, but the label step still runs.
        if (data instanceof NormalData) {
            NormalData nd = (NormalData) data;
            int seriesCount = nd.getSeriesCount();
            for (int i = 0; i < seriesCount; i++) {
                DataSeries ds = createDataSeries(i);
                ds.setSeriesName(Utils.objectToString(nd.getSeriesPresentLabel(i)));
                for (int j = 0; j < nd.getCategoryLabelCount(); j++) {
                    DataPoint dp = new DataPoint();
                    dp.setSeriesIndex(i);
                    dp.setCategoryIndex(j);
                    dp.setSeriesName(ds.getSeriesName());
                    // TopChartData shows its present label for the category; other data shows the
                    // original label.
                    dp.setCategoryName(Utils.objectToString(data instanceof TopChartData
                            ? ((TopChartData) data).getCategoryPresentLabel(j) : nd.getCategoryOriginalLabel(j)));
                    Number value = nd.getValueAt(i, j);
                    // A null value is flagged rather than set to 0, so the label step skips it.
                    if (value == null) {
                        dp.setValueIsNull(true);
                    } else {
                        dp.setValue(value.doubleValue());
                    }
                    changeSeriesNameWhenBarCountNeed(seriesCount, dp);
                    ds.addDataPoint(dp);
                }
                plotGlyph.addSeries(ds);
            }
        }
        createDataLabel4EverySeries(plotGlyph);
    }

    /**
     * Labels each point with its value (or its percent when it has one) when labels are shown.
     */
    protected void createDataLabel4EverySeries(PlotGlyph plotGlyph) {
        if (!showDataLabel) {
            return;
        }
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            DataSeries ds = plotGlyph.getSeries(i);
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                if (!dp.isValueIsNull()) {
                    // A percent of 0.1234 gives round(123.4) = 123, then 12.3, shown as "12.3%". A
                    // percent of exactly 0 shows the value instead.
                    dp.setLabel(dp.getPercentValue() != 0
                            ? Utils.doubleToString(Math.round(dp.getPercentValue() * 1000) / 10.0) + "%"
                            : Utils.doubleToString(dp.getValue()));
                }
            }
        }
    }

    /**
     * One item per series, with the series' icon; null without a legend.
     */
    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        // Without a legend or a glyph there is no legend glyph at all, unlike a hidden legend,
        // which gives an empty one.
        if (legend == null || plotGlyph == null) {
            return null;
        }
        Color[] colors = plotGlyph.getColors();
        LegendItem[] items = new LegendItem[plotGlyph.getSeriesSize()];
        for (int i = 0; i < items.length; i++) {
            DataSeries ds = plotGlyph.getSeries(i);
            items[i] = new LegendItem(ds.getSeriesName());
            // Subclasses choose the icon by overriding getLegendMarkerIcon, for example with
            // getLegendMarkerIcon4Line.
            items[i].setLineMarkerIcon(getLegendMarkerIcon(ds, colors));
        }
        return legend.createLegendGlyph(items);
    }

    /**
     * A box in the series colour.
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries series, Color[] plotColors) {
        LineMarkerIcon icon = new LineMarkerIcon();
        dealCondition(icon, series, plotColors);
        return icon;
    }

    /**
     * A line with the series' marker, in the series colour.
     */
    protected LineMarkerIcon getLegendMarkerIcon4Line(DataSeries series, Color[] plotColors) {
        LineMarkerIcon icon = new LineMarkerIcon();
        dealCondition(icon, series, plotColors);
        icon.setLineColor(seriesColor(series, plotColors));
        DataSeriesCondition marker = exsitMarkerType();
        // Without a marker condition the legend shows round markers.
        icon.setMarkerType(marker == null ? AttrMarkerType.ROUND_MARKER : ((AttrMarkerType) marker).getMarkerType());
        return icon;
    }

    protected void dealCondition(LineMarkerIcon icon, DataSeries ds, Color[] customColor) {
        dealColorCondition(icon, ds, customColor);
    }

    /**
     * Fills the icon with the series colour.
     */
    protected void dealColorCondition(LineMarkerIcon icon, DataSeries ds, Color[] customColor) {
        icon.setBackground(ColorBackground.getInstance(seriesColor(ds, customColor)));
    }

    private static Color seriesColor(DataSeries ds, Color[] colors) {
        // Falling back to the defaults keeps the modulo below from dividing by zero.
        if (colors == null || colors.length == 0) {
            colors = PlotGlyph.DEFAULT_COLORS;
        }
        // Colours wrap around: series 7 with 5 colours takes colour 2.
        return colors[Math.abs(ds.getSeriesIndex()) % colors.length];
    }

    /**
     * Whether the plot looks the same as the one chosen in the type list.
     */
    public boolean match4GUI(Plot plot) {
        // Requires the exact same class, so a subclass never matches its parent kind.
        return plot != null && plot.getClass() == getClass() && matchPlotType(plot);
    }

    public boolean isSurpportTrendLine() {
        return false;
    }

    public boolean isSurpportMoreCate() {
        return false;
    }

    public boolean isSurpportZoomCategoryAxis() {
        return false;
    }

    public boolean isSurpportDataSheet() {
        return true;
    }

    public boolean isSurpport3D() {
        return false;
    }

    public boolean is3D() {
        return false;
    }

    public boolean isHaveAxis() {
        return true;
    }

    /**
     * The name of the pane that edits the plot's data.
     */
    public String getPlotDataPaneName() {
        return "ChartData";
    }

    /**
     * The interactive panes the plot has no use for.
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[0];
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // These tags must equal the XML_TAG each plot kind writes, for example GanttPlot and
        // GisMapPlot.
        if (isPlotWrapperTag(tagName)) {
            // the element each plot kind wraps its content in: read that content into this plot
            reader.readXMLObject(this);
        } else if ("PlotAttr".equals(tagName)) {
            // Missing attributes reset to their defaults instead of keeping the current values.
            plotStyle = reader.getAttrAsInt("plotStyle", 0);
            showDataLabel = reader.getAttrAsBoolean("showDataLabel", false);
        } else if (Legend.XML_TAG.equals(tagName)) {
            legend = (Legend) reader.readXMLObject(new Legend());
        } else if (ConditionCollection.XML_TAG.equals(tagName)) {
            conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
        }
    }

    private static boolean isPlotWrapperTag(String tagName) {
        return "CategoryPlot".equals(tagName) || "MapPlot".equals(tagName)
                || "GanttPlot".equals(tagName) || "GisMapPlot".equals(tagName);
    }

    public void writeXML(XMLPrintWriter writer) {
        // Plot kinds call this inside their own tag, which readXML unwraps through
        // isPlotWrapperTag.
        writer.startTAG("PlotAttr").attr("plotStyle", plotStyle).attr("showDataLabel", showDataLabel).end();
        if (legend != null) {
            legend.writeXML(writer);
        }
        if (conditionCollection != null) {
            conditionCollection.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        // No class check here; each plot kind adds its own instanceof test.
        return obj instanceof Plot
                && ((Plot) obj).plotStyle == plotStyle
                && ((Plot) obj).showDataLabel == showDataLabel
                && ComparatorUtils.equals(((Plot) obj).legend, legend)
                && ComparatorUtils.equals(((Plot) obj).conditionCollection, conditionCollection);
    }

    public int hashCode() {
        // Depends only on the class, so plots that equals matches within one kind share a hash.
        return getClass().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // Legend and conditions are copied so the clone can be edited on its own.
        Plot cloned = (Plot) super.clone();
        if (legend != null) {
            cloned.legend = (Legend) legend.clone();
        }
        if (conditionCollection != null) {
            cloned.conditionCollection = (ConditionCollection) conditionCollection.clone();
        }
        return cloned;
    }
}
