package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Parameter;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.web.ChartHyperPoplink;
import com.fr.form.main.Form;
import com.fr.web.TestServer;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chart link job: op=chartlink refuses without a licence; behind that check its handler
 * array, reached by real requests to the servlet, answers a chart link stored in an open session.
 */
public class ChartLinkTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        new Form().export(new FileOutputStream(new File(reportlets, "link.frm")));
        // actionCmds is read by reflection as a static field, because the array is only reachable
        // through the service. Registering it under an op of its own reaches the handlers without
        // the licence check that op=chartlink applies.
        Field f = ChartLinkService.class.getDeclaredField("actionCmds");
        f.setAccessible(true);
        final ActionCMD[] handlers = (ActionCMD[]) f.get(null);
        // behind the licence check: the service's handler array under an op of its own
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "chartlink_behind_licence";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
                WebActionsDispatcher.dealForActionCMD(req, res, sessionID, handlers);
            }
        }});
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void chartLinkAnsweredBehindTheLicenceCheck() throws Exception {
        // The form page carries the session ID as sessionID="digits". The chart link must be
        // stored under that same ID for the handler to find it.
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/FormServer", "formlet=link.frm"));
        assertTrue(m.find());
        String sessionID = m.group(1);
        // Even with an open session, op=chartlink without a licence answers with a 500 before any
        // handler runs.
        assertTrue(server.get("/ReportServer", "op=chartlink", "cmd=chart_link", "sessionID=" + sessionID).startsWith("500 "));

        ChartHyperPoplink link = new ChartHyperPoplink();
        link.setWidth(400);
        link.addParameter(new Parameter("area", "north"));
        Map values = new HashMap();
        values.put("ChartHyperlink_Value", link);
        // The handler looks the link up by session and link ID, then takes the value under
        // "ChartHyperlink_Value". A different key or ID gives the "No chart link" answer.
        ChartWebSource.putChartSource(sessionID, "ChartHyperlink__1", values);

        // The JSON echoes the stored link: its width of 400 and its parameter area=north.
        JSONObject jo = new JSONObject(call(sessionID, "ChartHyperlink__1", 200));
        assertEquals("pop_chart", jo.getString("chartCMD"));
        assertEquals(400, jo.getInt("width"));
        assertEquals("north", jo.getJSONObject("parameters").getString("area"));
        assertTrue(call(sessionID, "ChartHyperlink__2", 400).contains("No chart link: ChartHyperlink__2"));
        // Session "1" was never opened, so the lookup fails as a time-out rather than as a missing
        // link.
        assertTrue(call("1", "ChartHyperlink__1", 400).contains("time out"));
    }

    /** Asks the service's handler array for the link id through the servlet; checks the status and returns the body. */
    private static String call(String sessionID, String linkID, int status) throws Exception {
        String answer = server.get("/ReportServer", "op=chartlink_behind_licence", "cmd=chart_link",
                "sessionID=" + sessionID, "ChartHyperlink_ID=" + linkID);
        // Answers read as "NNN body", for example "200 {...}". The first three characters are the
        // status and the body starts at index 4. The whole answer is the failure message.
        assertEquals(answer, String.valueOf(status), answer.substring(0, 3));
        return answer.substring(4);
    }
}
