package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.TestServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * More of the server's jobs through the servlet: the log manager, the licence status (it
 * answers unlicensed) and the session view.
 */
public class ManagementPagesTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * The op and cmd come first and the caller's parameters follow them.
     */
    private static String sc(String cmd, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "op=fr_resource";
        all[1] = "cmd=" + cmd;
        System.arraycopy(params, 0, all, 2, params.length);
        return server.get("/ReportServer", all);
    }

    @Test
    public void logManagerShowsTheLogSettings() throws Exception {
        String page = server.get("/ReportServer", "op=fr_log", "cmd=fg_manager");
        assertTrue(page, page.startsWith("200 ") && page.contains("<h1>Log Manager</h1>"));
        assertTrue(page, page.contains("data-show=\"true\""));
        // The lazy match ends at the first "};" on one line. The config must sit on a single line,
        // and a nested object must not end there.
        Matcher m = Pattern.compile("var logConfig = (\\{.*?\\});").matcher(page);
        assertTrue(page, m.find());
        JSONObject config = new JSONObject(m.group(1));
        assertTrue(config.has("exe") && config.has("exp") && config.has("prt") && config.has("err") && config.has("rdok"));
        // needTitle=false turns the title off, and the page reports it as data-show="false".
        assertTrue(server.get("/ReportServer", "op=fr_log", "cmd=fg_manager", "needTitle=false").contains("data-show=\"false\""));
    }

    @Test
    public void licenceStatusAnswersUnlicensedAndSessionsAreListed() throws Exception {
        String frame = sc("sc_version_info");
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(frame);
        assertTrue(frame, m.find());
        String content = server.get("/ReportServer", "op=page_content", "sessionID=" + m.group(1), "pn=1");
        assertTrue(content, content.contains("Unregistered") && !content.contains("Registered:"));
        File cpt = new File(server.home, "reportlets/one.cpt");
        // Files.copy fails if one.cpt exists, so this relies on the fresh home of this server.
        Files.copy(new File("src/main/resources/com/fr/web/platform/cpt/server/Registered.cpt").toPath(), cpt.toPath());
        assertTrue(server.get("/ReportServer", "reportlet=one.cpt").startsWith("200 "));
        // substring(4) drops the "200 " status prefix.
        JSONArray sessions = new JSONArray(sc("pm_view_session").substring(4));
        boolean seen = false;
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject jo = sessions.getJSONObject(i);
            // optString tolerates sessions without a path; getString fails if a session has no ip.
            seen |= "one.cpt".equals(jo.optString("path")) && "127.0.0.1".equals(jo.getString("ip"));
        }
        assertTrue(sessions.toString(), seen);
        // The licence frame's session must still be listed beside the report's.
        assertTrue(sessions.toString(), sessions.toString().contains(m.group(1)));
    }
}
