package com.fr.chart.web;

import com.fr.base.MapXMLHelper;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.form.main.Form;
import com.fr.form.ui.ChartEditor;
import com.fr.js.NameJavaScriptGroup;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * The chart commands (op chart_relate: pop_chart; op chart_bs: writer_out_html, change_selected,
 * map_layerto) answer over a session opened on a template with a chart in a cell.
 */
public class ChartCommandsTest {
    /**
     * One server and one session, opened in start, are shared by all tests in this class.
     */
    private static TestServer server;
    private static String sessionID;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, new ChartCollection(new Chart(new Bar2DPlot())));
        // the chart's cell pops up a chart of two
        NameJavaScriptGroup links = new NameJavaScriptGroup();
        // The two charts differ only in name ("c" and "d"), so the pop-up holds two charts.
        String chart = "<Chart name=\"c\"><Plot class=\"com.fr.chart.chartattr.Bar2DPlot\"/></Chart>";
        XMLableReader.createXMLableReader(new StringReader("<NameJavaScriptGroup><NameJavaScript name=\"pop\">"
                + "<JavaScript class=\"com.fr.chart.web.ChartHyperPoplink\"><LinkAttr width=\"400\" height=\"300\"/>"
                + "<PopChart title=\"Sales\"><ChartCollection>" + chart + chart.replace("\"c\"", "\"d\"")
                + "</ChartCollection></PopChart></JavaScript></NameJavaScript></NameJavaScriptGroup>")).readXMLObject(links);
        cell.setNameHyperlinkGroup(links);
        sheet.addCellElement(cell);
        // The template is written into the server's reportlets folder. Opening it creates the
        // session, whose ID is taken from the page.
        new WorkBook(sheet).export(new FileOutputStream(new File(server.home, "reportlets/chart.cpt")));
        String page = server.get("/ReportServer", "reportlet=chart.cpt");
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        sessionID = m.group(1);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Every chart command carries op and sessionID first, then its own parameters.
     */
    private static String chart(String op, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "op=" + op;
        all[1] = "sessionID=" + sessionID;
        System.arraycopy(params, 0, all, 2, params.length);
        return server.get("/ChartServer", all);
    }

    /**
     * Answers read as status, space, body, so the JSON starts after the 4 characters "200 ".
     */
    private static JSONObject json(String answer) throws Exception {
        assertTrue(answer, answer.startsWith("200 {"));
        return new JSONObject(answer.substring(4));
    }

    @Test
    public void popChartThenItsChartsAreServedAndSwitched() throws Exception {
        // the page writes the cell's link, which names the pop-up chart
        Matcher link = Pattern.compile("ChartHyperlink__\\w+").matcher(chart("page_content", "pn=1"));
        // The pop_chart request needs the link ID that the page writes for the cell.
        assertTrue(link.find());
        JSONObject pop = json(chart("chart_relate", "cmd=pop_chart", "ChartHyperlink_ID=" + link.group()));
        assertEquals("Sales", pop.getString("title"));
        // The answer is 50 larger each way than the link's 400 x 300.
        assertEquals(450, pop.getInt("width"));
        assertEquals(350, pop.getInt("height"));
        JSONObject widget = pop.getJSONObject("widget");
        assertEquals(2, widget.getJSONArray("charts").length());
        String painterID = widget.getString("chartID");
        // an unknown link answers nothing
        assertEquals("200 ", chart("chart_relate", "cmd=pop_chart", "ChartHyperlink_ID=none"));

        // the stored chart's configuration, sized by the request when both sizes are given
        String chartID = painterID + "__index__1";
        // "__index__1" picks the painter's second chart. A width of 300.7 comes back as 300, so
        // the size is cut, not rounded.
        JSONObject html = json(chart("chart_bs", "cmd=writer_out_html", "chartID=" + chartID, "chartWidth=300.7", "chartHeight=200"));
        assertEquals(chartID, html.getString("chartID"));
        assertEquals(300, html.getInt("width"));
        assertEquals(200, html.getInt("height"));
        assertTrue(html.has("chartAttr"));
        // With only one size given, the stored width of 400 is kept.
        assertEquals(400, json(chart("chart_bs", "cmd=writer_out_html", "chartID=" + chartID, "chartWidth=10")).getInt("width"));

        // switching the selected chart of the painter; a non-number leaves it
        String key = "ChartPainter__" + painterID;
        assertEquals(0, ((ChartPainter) ChartWebSource.getChartPainter(sessionID, key)).getSelectedIndex());
        // 1.7 selects index 1: the fraction is dropped.
        chart("chart_bs", "cmd=change_selected", "chartpainter_id_web_change_selected=" + key, "selectedValue=1.7");
        assertEquals(1, ((ChartPainter) ChartWebSource.getChartPainter(sessionID, key)).getSelectedIndex());
        chart("chart_bs", "cmd=change_selected", "chartpainter_id_web_change_selected=" + key, "selectedValue=x");
        assertEquals(1, ((ChartPainter) ChartWebSource.getChartPainter(sessionID, key)).getSelectedIndex());
    }

    @Test
    public void chartWidgetOfAFormGivesItsChartOverTheFormsData() throws Exception {
        EmbeddedTableData sales = new EmbeddedTableData();
        sales.addColumn("area", String.class);
        sales.addColumn("amount", Integer.class);
        sales.addRow(Arrays.asList(new Object[]{"North", new Integer(10)}));
        MoreNameCDDefinition definition = new MoreNameCDDefinition();
        definition.setCategoryName("area");
        definition.addSeries(new SeriesDefinition("Amount", "amount"));
        // The chart finds its data by this name, which must match the name the form gives the
        // table at putTableData.
        definition.setTableDataName("sales");
        Chart chart = new Chart(new Bar2DPlot());
        chart.setFilterDefinition(definition);
        ChartEditor editor = new ChartEditor();
        editor.setWidgetName("bars");
        editor.setChartCollection(new ChartCollection(chart));
        Form form = new Form();
        form.putTableData("sales", sales);
        form.addWidget(editor);
        form.export(new FileOutputStream(new File(server.home, "reportlets/chart.frm")));
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/FormServer", "formlet=chart.frm"));
        assertTrue(m.find());

        // The chart size is sent as JSON; its width of 300 is what the answer reports.
        JSONObject config = json(server.get("/FormServer", "op=fr_form", "cmd=form_getsource", "sessionID=" + m.group(1),
                "__chartsourcename__=bars", "__chartsize__={\"width\":300,\"height\":200}"));
        assertEquals(300, config.getInt("width"));
        JSONObject series = config.getJSONArray("charts").getJSONObject(0).getJSONObject("chartAttr")
                .getJSONObject("plot").getJSONArray("series").getJSONObject(0);
        assertEquals("[\"North\"]", series.getJSONArray("categories").toString());
        assertEquals("[10]", series.getJSONArray("values").toString());
        // The form's chart ID with "__index__0" is also served by ChartServer under the form's
        // session.
        assertTrue(json(server.get("/ChartServer", "op=chart_bs", "cmd=writer_out_html", "sessionID=" + m.group(1),
                "chartID=" + config.getString("chartID") + "__index__0")).has("chartAttr"));
    }

    @Test
    public void mapLayerAnswersImageAndShapePaths() throws Exception {
        MapAttr map = new MapAttr("plain");
        map.setMapImage(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB));
        map.addShapeValue(new MapShapeValue("town", new Point[]{new Point(20, 10)}, MapShapeValue.MARK_POINT), "Town", null);
        // The map is registered under "plain", the name the request gives as mapName. The helper
        // is shared, so it stays registered after this test.
        MapXMLHelper.getInstance().putMapAttr("plain", map);

        JSONObject layer = json(chart("chart_bs", "cmd=map_layerto", "mapName=plain"));
        assertEquals("plain", layer.getString("mapName"));
        JSONObject bounds = layer.getJSONArray("imageBounds").getJSONObject(0);
        assertEquals(40, bounds.getInt("mapWidth"));
        assertEquals(30, bounds.getInt("mapHeight"));
        assertTrue(bounds.getString("onsrc").startsWith("data:image/png;base64,"));
        JSONObject shape = layer.getJSONArray("pathMap").getJSONObject(0);
        assertEquals("town", shape.getString("key"));
        assertNotNull(shape.get("path"));
        // An unknown map answers 200 with an empty body, not an error.
        assertEquals("200 ", chart("chart_bs", "cmd=map_layerto", "mapName=nowhere"));
    }

    @Test
    public void commandsRefuseAnExpiredSessionOrUnknownCmd() throws Exception {
        // Both commands need an open session; "gone" is none, so each answers 400 with a time-out
        // message.
        String[] cmds = {"writer_out_html", "change_selected"};
        for (int i = 0; i < cmds.length; i++) {
            String answer = server.get("/ChartServer", "op=chart_bs", "cmd=" + cmds[i], "sessionID=gone");
            assertTrue(answer, answer.startsWith("400 ") && answer.contains("time out"));
        }
        // With a valid session, an unknown cmd answers 400 with "Unknown cmd".
        String answer = chart("chart_bs", "cmd=nothing");
        assertTrue(answer, answer.startsWith("400 ") && answer.contains("Unknown cmd"));
    }
}
