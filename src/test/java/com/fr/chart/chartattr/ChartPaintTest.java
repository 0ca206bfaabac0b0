package com.fr.chart.chartattr;

import com.fr.base.MapXMLHelper;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ConditionCollection;
import com.fr.chart.base.TrendLine;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.page.PagePainter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.fr.web.TestServer;
import com.fr.base.chartdata.ChartData;
import com.fr.script.Calculator;
import org.junit.Test;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Charts fed with data are painted to PNG images: bars follow the table's values, and every plot
 * kind draws something.
 */
public class ChartPaintTest {

    @Test
    public void barsOfATablePaintedToPNGFollowTheValues() throws Exception {
        EmbeddedTableData table = new EmbeddedTableData();
        table.addColumn("area", String.class);
        table.addColumn("sales", Integer.class);
        table.addRow(Arrays.asList(new Object[]{"North", new Integer(10)}));
        table.addRow(Arrays.asList(new Object[]{"South", new Integer(40)}));
        table.addRow(Arrays.asList(new Object[]{"East", new Integer(15)}));
        // East appears twice, so its bar sums 15 and 5. The bars are 10, 40 and 20, which gives 3
        // bars and the ratios 4 and 2 below.
        table.addRow(Arrays.asList(new Object[]{"East", new Integer(5)}));
        MoreNameCDDefinition definition = new MoreNameCDDefinition();
        definition.setCategoryName("area");
        definition.addSeries(new SeriesDefinition("Sales", "sales"));
        definition.setTableData(table);
        Bar2DPlot plot = new Bar2DPlot();
        // No legend, so no key swatch in the series colour is taken for a bar.
        plot.setLegend(null);
        Chart chart = new Chart(plot);
        chart.setFilterDefinition(definition);

        ChartPainter painter = (ChartPainter) new ChartCollection(chart)
                .createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 400, 300);
        // Painted at 400 by 300 pixels at 96 dpi and put through a PNG before the bars are
        // measured.
        List heights = barHeights(png(painter.toFloatImage(400, 300, 96)));
        assertEquals(3, heights.size());
        double north = ((Integer) heights.get(0)).intValue();
        double south = ((Integer) heights.get(1)).intValue();
        double east = ((Integer) heights.get(2)).intValue();
        // Heights are whole pixels, so the ratios are checked within a tolerance.
        assertEquals(4.0, south / north, 0.3);
        assertEquals(2.0, east / north, 0.2);

        // as a cell of a page image, the painter draws the same bars inside the cell's box
        BufferedImage page = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        // The cell box is the same 400 by 300 as the image above, at offset 60, 50, so the cut-out
        // must match bar for bar.
        PagePainter.paintCell(g, new Rectangle(60, 50, 400, 300), painter, Style.DEFAULT_STYLE);
        g.dispose();
        // The page is measured directly, without a PNG round trip.
        assertEquals(heights, barHeights(page.getSubimage(60, 50, 400, 300)));
    }

    @Test
    public void everyPlotKindPaintsANonBlankPNG() throws Exception {
        // Four categories in two series, with the numbers given as strings.
        NormalChartData normal = new NormalChartData(new Object[]{"Q1", "Q2", "Q3", "Q4"},
                new Object[]{"2012", "2013"},
                new Object[][]{{"12", "30", "18", "40"}, {"20", "10", "25", "35"}});
        // One trend condition is shared by the bar plot and the line plot.
        ConditionCollection trend = new ConditionCollection();
        trend.addDataSeriesCondition(new AttrTrendLine(new TrendLine()));
        Bar2DPlot bar = new Bar2DPlot();
        bar.setConditionCollection(trend);
        LinePlot line = new LinePlot();
        line.setConditionCollection(trend);
        Plot[] plots = {bar, new Bar3DPlot(), line, new AreaPlot(), new Area3DPlot()};
        for (int i = 0; i < plots.length; i++) {
            assertPainted(plots[i], normal);
        }

        // Two 50 by 80 rectangles side by side, registered under "Isle" so that the map plot of
        // that name finds them.
        MapAttr mapAttr = new MapAttr("Isle");
        mapAttr.addShapeValue(new MapShapeValue("West", new Point[]{new Point(0, 0), new Point(50, 0),
                new Point(50, 80), new Point(0, 80)}, MapShapeValue.MARK_AREA), "West", null);
        mapAttr.addShapeValue(new MapShapeValue("East", new Point[]{new Point(50, 0), new Point(100, 0),
                new Point(100, 80), new Point(50, 80)}, MapShapeValue.MARK_AREA), "East", null);
        MapXMLHelper.getInstance().putMapAttr("Isle", mapAttr);
        MapChartData map = new MapChartData();
        HashMap areas = new HashMap();
        areas.put("West", new MapAreaValue(new MapTitleValue("People", 100)));
        areas.put("East", new MapAreaValue(new MapTitleValue("People", 900)));
        // Both areas go to layer 0.
        map.addDataWithLayerIndex(0, areas);
        MapPlot mapPlot = new MapPlot();
        mapPlot.setMapName("Isle");
        assertPainted(mapPlot, map);

        GisMapChartData gis = new GisMapChartData();
        // names and values are keyed by the same string.
        HashMap names = new HashMap();
        HashMap values = new HashMap();
        names.put("116.40,39.90", "Beijing");
        values.put("116.40,39.90", new MapAreaValue(new MapTitleValue("Value", 300)));
        gis.addGisMapData(names, values);
        assertPainted(new GisMapPlot(), gis);

        GanttChartData gantt = new GanttChartData(new Object[]{"Design", "Build"},
                new Object[][]{{"2013-01-01", "2013-01-10"}}, new Object[][]{{"2013-01-09", "2013-01-30"}},
                new Object[][]{{"2013-01-02", "2013-01-12"}}, new Object[][]{{"2013-01-10", "2013-01-28"}},
                new Object[][]{{"1", "0.5"}}, new Object[]{"Plant"});
        assertPainted(new GanttPlot(), gantt);
    }

    @Test
    public void chartInAReportCellPaintsTheReportsTableData() throws Exception {
        TestServer server = new TestServer();
        // The table data below connects to this same in-memory database by name, so it sees the
        // rows written here.
        Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:cellchart", "SA", "");
        try {
            db.createStatement().execute("CREATE TABLE sales (area VARCHAR(10), amount INT)");
            db.createStatement().execute("INSERT INTO sales VALUES ('North', 1), ('South', 2), ('East', 3)");
            MoreNameCDDefinition definition = new MoreNameCDDefinition();
            definition.setTableDataName("sales");
            // HSQLDB stores unquoted names in upper case, so the columns are named AREA and
            // AMOUNT.
            definition.setCategoryName("AREA");
            definition.addSeries(new SeriesDefinition("Sales", "AMOUNT"));
            Chart chart = new Chart(new Bar2DPlot());
            chart.setFilterDefinition(definition);
            WorkSheet sheet = new WorkSheet();
            sheet.addCellElement(new DefaultTemplateCellElement(0, 0, new ChartCollection(chart)));
            // Makes the cell 400 by 300 pixels at 96 dpi.
            sheet.setColumnWidth(0, FU.valueOfPix(400, 96));
            sheet.setRowHeight(0, FU.valueOfPix(300, 96));
            WorkBook book = new WorkBook(sheet);
            book.putTableData("sales", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                    "jdbc:hsqldb:mem:cellchart", "SA", ""), "SELECT area, amount FROM sales"));
            // Exported into the server's reportlets folder, where the reportlet parameter below
            // finds it by name.
            book.export(new FileOutputStream(new File(server.home, "reportlets/cellchart.cpt")));

            // the executed cell holds the chart computed from the report's table, shown as an image
            Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/ReportServer", "reportlet=cellchart.cpt"));
            // The first page carries the session id that the page content is then asked for.
            assertTrue(m.find());
            String content = server.get("/ReportServer", "op=page_content", "sessionID=" + m.group(1), "pn=1");
            Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(content);
            assertTrue(content, img.find());
            // The src comes HTML-escaped, from an attribute.
            String src = img.group(1).replace("&amp;", "&");
            // The src is joined to the base, cut off before "/WebReport".
            List heights = barHeights(ImageIO.read(new URL(server.base.substring(0, server.base.indexOf("/WebReport")) + src)));
            assertEquals(3, heights.size());
            // Amounts 1, 2 and 3 give bars 2 and 3 times the first.
            assertEquals(2.0, ((Integer) heights.get(1)).doubleValue() / ((Integer) heights.get(0)).intValue(), 0.15);
            assertEquals(3.0, ((Integer) heights.get(2)).doubleValue() / ((Integer) heights.get(0)).intValue(), 0.15);
        } finally {
            // The in-memory database outlives this connection within the JVM, so the table is
            // dropped to let a later run create it again.
            db.createStatement().execute("DROP TABLE sales");
            db.close();
            server.stop();
        }
    }

    /**
     * The heights of the bars in the first series colour, left to right: each bar is a run of
     * columns in the colour, its height the tallest column.
     */
    private static List barHeights(BufferedImage image) {
        // Compared with pixels of an RGB image that has no alpha, so only the colour counts.
        int rgb = PlotGlyph.DEFAULT_COLORS[0].getRGB();
        List heights = new ArrayList();
        int run = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            int count = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == rgb) {
                    count++;
                }
            }
            // For example, columns of 30, 31 and 31 pixels give a height of 31.
            if (count > 0) {
                run = Math.max(run, count);
            } else if (run > 0) {
                heights.add(new Integer(run));
                run = 0;
            }
        }
        return heights;
    }

    /**
     * Paints the plot with the data into a PNG and checks that it holds more than a background.
     */
    private static void assertPainted(Plot plot, ChartData data) throws Exception {
        BaseChartGlyph glyph = new Chart(plot).createGlyph(data);
        BufferedImage image = png(glyph.toImage(400, 300, 96));
        assertEquals(400, image.getWidth());
        // The corner pixel is taken as the background.
        int background = image.getRGB(0, 0);
        int others = 0;
        // Every second pixel in both directions gives 200 by 150, or 30000 samples, of which more
        // than 500 must differ.
        for (int x = 0; x < image.getWidth(); x += 2) {
            for (int y = 0; y < image.getHeight(); y += 2) {
                if (image.getRGB(x, y) != background) {
                    others++;
                }
            }
        }
        assertTrue(plot.getClass().getName() + " painted " + others, others > 500);
    }

    private static BufferedImage png(java.awt.Image image) throws Exception {
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        // Transparent areas become white, and TYPE_INT_RGB keeps no alpha.
        copy.getGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write returns false when no PNG writer accepts the image.
        assertTrue(ImageIO.write(copy, "png", out));
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }
}
