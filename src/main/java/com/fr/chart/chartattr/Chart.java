package com.fr.chart.chartattr;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.List;

/**
 * A chart: its title, its plot and the definition its data comes from.
 */
public class Chart implements BaseChart {

    public static final String XML_TAG = "Chart";

    private Title title = new Title();
    private Plot plot;
    private TopDefinition filterDefinition;
    private boolean roundBorder = false;

    public Chart() {
    }

    public Chart(Plot plot) {
        this.plot = plot;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Plot getPlot() {
        return plot;
    }

    public void setPlot(Plot plot) {
        this.plot = plot;
    }

    public TopDefinition getFilterDefinition() {
        return filterDefinition;
    }

    public void setFilterDefinition(TopDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    public boolean isRoundBorder() {
        return roundBorder;
    }

    public void setRoundBorder(boolean roundBorder) {
        this.roundBorder = roundBorder;
    }

    /**
     * Puts another plot in place of the current one.
     */
    public void switchPlot(Plot newPlot) {
        this.plot = newPlot;
    }

    public ChartData defaultChartData() {
        // With no plot there is no data, and null is returned.
        return plot == null ? null : plot.defaultChartData();
    }

    public ChartData createNullChartData() {
        return plot == null ? null : plot.createNullChartData();
    }

    /**
     * The glyph that draws the chart with data.
     */
    public BaseChartGlyph createGlyph(ChartData data) {
        ChartGlyph glyph = new ChartGlyph();
        glyph.setRoundBorder(roundBorder);
        if (title != null) {
            glyph.setTitleGlyph(title.createGlyph());
        }
        if (plot != null) {
            // The plot glyph is made first because the legend is built from it.
            PlotGlyph plotGlyph = plot.createPlotGlyph(data);
            glyph.setPlotGlyph(plotGlyph);
            glyph.setLegendGlyph(plot.createLegendGlyph(plotGlyph));
        }
        return glyph;
    }

    /**
     * Shows the plot's sample data: the chart keeps no definition of its own.
     */
    public void changeSimDemo4ADHOC() {
        // With the definition cleared, only the plot's sample data remains.
        filterDefinition = null;
    }

    public void dealFormula(Calculator cal) {
        if (title != null) {
            title.dealFormula(cal);
        }
    }

    /**
     * Adds to list what the chart's data depends on (widgets or cells), each once.
     */
    public void buidExecuteSequenceList(List list, Calculator cal) {
        if (filterDefinition == null) {
            return;
        }
        // Each name is added only when absent. Later duplicates in names are skipped too, because
        // the check runs after earlier adds. For list [a] and names [a, b, b], list becomes [a,
        // b].
        List names = Arrays.asList(filterDefinition.getDependence(cal));
        for (int i = 0; i < names.size(); i++) {
            if (!list.contains(names.get(i))) {
                list.add(names.get(i));
            }
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW cr) {
        if (filterDefinition != null) {
            filterDefinition.modDefinitionFormulaString(cr);
        }
        if (title != null) {
            // The title text is shifted by the same row or column change as the formulas.
            title.setTextObject(cr.mod_object(title.getTextObject()));
        }
    }

    /**
     * Old pie charts kept their data turned round. There is no pie plot among these plots, so
     * the charts read here need no change and are left as they are.
     */
    public static void comChange4PiePlot(Chart chart) {
        // no pie plot: nothing to turn round
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ChartAttr".equals(tagName)) {
            // A missing attribute reads as false.
            roundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
        } else if (Title.XML_TAG.equals(tagName)) {
            title = (Title) reader.readXMLObject(new Title());
        } else if ("Plot".equals(tagName)) {
            // A result that is not a Plot is ignored, and the previous plot kept.
            XMLable read = GeneralXMLTools.readXMLable(reader);
            if (read instanceof Plot) {
                plot = (Plot) read;
            }
        } else if ("ChartDefinition".equals(tagName)) {
            // Every child of ChartDefinition is tried in turn. The last one that yields a
            // definition wins, and a null result keeps the earlier one.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode()) {
                        TopDefinition definition = ChartXMLCompatibleUtils.readDefinition(r);
                        if (definition != null) {
                            filterDefinition = definition;
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ChartAttr").attr("isRoundBorder", roundBorder).end();
        if (title != null) {
            title.writeXML(writer);
        }
        if (plot != null) {
            // Written with GeneralXMLTools under a Plot tag, the form readXML reads back with the
            // same tool.
            GeneralXMLTools.writeXMLable(writer, plot, "Plot");
        }
        // A null definition writes nothing, so reading leaves it null.
        if (filterDefinition != null) {
            writer.startTAG("ChartDefinition");
            filterDefinition.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof Chart
                && ((Chart) obj).roundBorder == roundBorder
                && ComparatorUtils.equals(((Chart) obj).title, title)
                && ComparatorUtils.equals(((Chart) obj).plot, plot)
                && ComparatorUtils.equals(((Chart) obj).filterDefinition, filterDefinition);
    }

    public int hashCode() {
        // Only the plot is hashed, a field equals also compares.
        return plot == null ? 0 : plot.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // Deep copy of the title, plot and definition, so editing the clone leaves the original
        // unchanged.
        Chart cloned = (Chart) super.clone();
        if (title != null) {
            cloned.title = (Title) title.clone();
        }
        if (plot != null) {
            cloned.plot = (Plot) plot.clone();
        }
        if (filterDefinition != null) {
            cloned.filterDefinition = (TopDefinition) filterDefinition.clone();
        }
        return cloned;
    }
}
