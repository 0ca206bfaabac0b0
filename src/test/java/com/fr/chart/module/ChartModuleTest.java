package com.fr.chart.module;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartIcon4ADHOC;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.TestServer;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * ChartServlet starts ChartModule: the chart XML descriptions and data classes are registered
 * and the chart services answer.
 */
public class ChartModuleTest {

    @Test
    public void chartServletStartsTheModule() throws Exception {
        // The names are registered when the server starts its servlets, so the lookups must follow
        // this line. They sit inside the try so the server is always stopped.
        TestServer server = new TestServer();
        try {
            assertTrue(StableFactory.createXmlObject("CC") instanceof ChartCollection);
            assertTrue(StableFactory.createXmlObject("CP") instanceof ChartPainter);
            assertTrue(StableFactory.createXmlObject("Chart") instanceof Chart);
            assertTrue(StableFactory.createXmlObject("ChartIcon4ADHOC") instanceof ChartIcon4ADHOC);
            assertTrue(StableFactory.createNewObject("NormalData") instanceof NormalChartData);
            assertTrue(StableFactory.createNewObject("MapData") instanceof MapChartData);
            assertTrue(StableFactory.createNewObject("GanttData") instanceof GanttChartData);
            assertTrue(StableFactory.createNewObject("BaseSeriesDefinition") instanceof SeriesDefinition);

            // "none" is no open session, so a 400 time-out answer shows the chart service is
            // reachable and checks the session.
            String answer = server.get("/ChartServer", "op=chart_relate", "cmd=pop_chart", "sessionID=none");
            assertTrue(answer, answer.startsWith("400 ") && answer.contains("time out"));
        } finally {
            server.stop();
        }
    }
}
