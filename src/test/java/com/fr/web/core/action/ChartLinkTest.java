package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Parameter;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.web.ChartHyperPoplink;
import com.fr.form.main.Form;
import com.fr.web.TestServer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 18's chart link job: the service refuses without a licence; its handler, called as the
 * service would, answers a chart link stored in an open session.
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
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void chartLinkAnsweredBehindTheLicenceCheck() throws Exception {
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/FormServer", "formlet=link.frm"));
        assertTrue(m.find());
        String sessionID = m.group(1);
        assertTrue(server.get("/ReportServer", "op=chartlink", "cmd=chart_link", "sessionID=" + sessionID).startsWith("500 "));

        ChartHyperPoplink link = new ChartHyperPoplink();
        link.setWidth(400);
        link.addParameter(new Parameter("area", "north"));
        Map values = new HashMap();
        values.put("ChartHyperlink_Value", link);
        ChartWebSource.putChartSource(sessionID, "ChartHyperlink__1", values);

        JSONObject jo = new JSONObject(call(sessionID, "ChartHyperlink__1", 200));
        assertEquals("pop_chart", jo.getString("chartCMD"));
        assertEquals(400, jo.getInt("width"));
        assertEquals("north", jo.getJSONObject("parameters").getString("area"));
        assertTrue(call(sessionID, "ChartHyperlink__2", 400).contains("No chart link: ChartHyperlink__2"));
        assertTrue(call("1", "ChartHyperlink__1", 400).contains("time out"));
    }

    /** Runs the handler on a request of the link id; checks the status and returns the body. */
    private static String call(String sessionID, final String linkID, int status) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final int[] answered = {200};
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(ChartLinkTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter":
                            return "ChartHyperlink_ID".equals(args[0]) ? linkID : null;
                        case "getParameterNames":
                            return Collections.enumeration(Collections.singleton("ChartHyperlink_ID"));
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(ChartLinkTest.class.getClassLoader(),
                new Class[]{HttpServletResponse.class}, (p, method, args) -> {
                    switch (method.getName()) {
                        case "getOutputStream":
                            return out;
                        case "setStatus":
                            answered[0] = ((Integer) args[0]).intValue();
                            return null;
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        new ChartLinkActionCMD().actionCMD(req, res, sessionID);
        assertEquals(status, answered[0]);
        return body.toString("UTF-8");
    }
}
