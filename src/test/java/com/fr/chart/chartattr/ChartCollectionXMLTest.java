package com.fr.chart.chartattr;

import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ConditionCollection;
import com.fr.chart.base.TrendLine;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.module.ChartModule;
import com.fr.report.poly.PolyChartBlock;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A chart collection written to XML is read back equal: its charts, their plots, titles,
 * trend lines and data definitions.
 */
public class ChartCollectionXMLTest {

    @Test
    public void chartCollectionIsWrittenAndReadBackEqual() throws Exception {
        Bar2DPlot bar = new Bar2DPlot();
        bar.setSeriesOverlapPercent(0.25);
        ConditionCollection conditions = new ConditionCollection();
        conditions.addDataSeriesCondition(new AttrTrendLine(new TrendLine(2)));
        bar.setConditionCollection(conditions);
        Chart barChart = new Chart(bar);
        barChart.setTitle(new Title("Sales by area"));
        MoreNameCDDefinition definition = new MoreNameCDDefinition();
        definition.setTableDataName("sales");
        definition.setCategoryName("area");
        definition.addSeries(new SeriesDefinition("Sales", "amount"));
        barChart.setFilterDefinition(definition);
        ChartCollection collection = new ChartCollection(barChart);
        // The bar chart given to the constructor is at index 0; "line" is at 1.
        collection.addNamedChart("line", new Chart(new LinePlot()));

        ChartCollection read = readBack(collection);
        assertEquals(2, read.getChartCount());
        assertEquals("line", read.getChartName(1));
        assertEquals(collection, read);

        // The collection holds bar itself, so this changes it. The read copy keeps 0.25, which
        // shows that the overlap counts in equality and is not shared with the copy.
        bar.setSeriesOverlapPercent(0.5);
        assertFalse(collection.equals(readBack(read)));

        // the collection of a chart block of a poly sheet is read back from the block's CC element
        new ChartModule().init();
        PolyChartBlock block = new PolyChartBlock(collection);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The block is written inside a root element of its own, as the collection is wrapped in
        // readBack.
        writer.startTAG("Block");
        block.writeXML(writer);
        writer.end();
        writer.close();
        PolyChartBlock readBlock = (PolyChartBlock) XMLableReader.createXMLableReader(
                new ByteArrayInputStream(out.toByteArray())).readXMLObject(new PolyChartBlock());
        assertEquals(collection, readBlock.getChartCollection());
    }

    @Test
    public void stackedLineAndUnstackedAreaKeepTheirTypeWhenReadBack() {
        // true gives a stacked line and false an unstacked area, as the assertions read them back.
        LinePlot line = new LinePlot(true);
        line.getyAxis().setPercentage(true);
        ChartCollection collection = new ChartCollection(new Chart(line));
        collection.addNamedChart("area", new Chart(new AreaPlot(false)));
        ChartCollection read = readBack(collection);
        CategoryPlot readLine = (CategoryPlot) read.getChart(0).getPlot();
        // The y axis's percentage setting must survive along with the stacking.
        assertTrue(readLine.isStacked() && readLine.getyAxis().isPercentage());
        assertFalse(((CategoryPlot) read.getChart(1).getPlot()).isStacked());
    }

    /**
     * The collection's XML is wrapped in a "CC" root element, the tag the chart block's collection
     * is read from.
     */
    private static ChartCollection readBack(ChartCollection collection) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("CC");
        collection.writeXML(writer);
        writer.end();
        writer.close();
        XMLableReader reader = XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray()));
        return (ChartCollection) reader.readXMLObject(new ChartCollection());
    }
}
