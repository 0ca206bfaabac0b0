package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.main.impl.WorkBook;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.TestServer;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 17's Excel submit jobs: op=excel_submit refuses without a licence; behind that check its
 * handler array is reached by real requests to the servlet, dispatched as the service does.
 */
public class ExcelSubmitServiceTest {
    private static TestServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        server = new TestServer();
        WorkSheet sheet = new WorkSheet();
        sheet.setReportWriteAttr(new ReportWriteAttr());
        WorkBook book = new WorkBook(sheet);
        OutputStream out = FRContext.getCurrentEnv().writeBean("write.cpt", "reportlets");
        book.export(out);
        out.close();
        Field f = ExcelSubmitService.class.getDeclaredField("noSessionActions");
        f.setAccessible(true);
        final ActionNoSessionCMD[] handlers = (ActionNoSessionCMD[]) f.get(null);
        // behind the licence check: the service's handler array under an op of its own
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "excel_submit_behind_licence";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
                WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, handlers);
            }
        }});
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        CookieHandler.setDefault(null);
    }

    /** The answer's body to the handler array with these parameters; a status other than 200 fails. */
    private static String call(String... params) throws Exception {
        String[] all = new String[params.length + 1];
        all[0] = "op=excel_submit_behind_licence";
        System.arraycopy(params, 0, all, 1, params.length);
        String answer = server.get("/ReportServer", all);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4);
    }

    @Test
    public void unlicensedServiceRefuses() throws Exception {
        String answer = server.get("/ReportServer", "op=excel_submit", "cmd=es_list");
        assertTrue(answer, answer.startsWith("500 ") && answer.contains("MUITI_EXCEL_IMPORT"));
    }

    @Test
    public void tasksAreSavedListedEditedShownRunAndDeleted() throws Exception {
        assertTrue(call("cmd=init_es_html").contains("/WebReport/ReportServer"));
        JSONObject saved = new JSONObject(call("cmd=es_save", "task={\"name\":\"orders\",\"reportpath\":\"write.cpt\"}"));
        long id = saved.getLong("id");
        assertTrue(call("cmd=es_list").contains("\"name\":\"orders\""));
        assertEquals("{\"success\":true}", call("cmd=es_edit", "id=" + id, "task={\"description\":\"monthly\"}"));
        JSONObject shown = new JSONObject(call("cmd=es_detail", "id=" + id));
        assertEquals("monthly", shown.getString("description"));
        assertEquals("write.cpt", shown.getString("reportpath"));
        JSONArray sheets = new JSONObject(call("cmd=es_template", "id=" + id)).getJSONArray("sheets");
        assertTrue(sheets.toString(), sheets.length() == 1 && sheets.getJSONObject(0).getBoolean("write"));

        // executed: a process starts; it is followed, cancelled, and its result read once
        String pid = new JSONObject(call("cmd=es_execute", "id=" + id)).getString("processid");
        JSONObject progress = new JSONObject(call("cmd=es_progress", "processid=" + pid));
        assertEquals(0, progress.getInt("percent"));
        assertEquals(UploadProcess.STATUS_RUNNING, progress.getInt("status"));
        assertTrue(call("cmd=es_execute", "processid=" + pid).contains("no file uploaded"));
        assertEquals("{\"success\":true}", call("cmd=es_cancel", "processid=" + pid));
        assertTrue(call("cmd=es_cancel", "processid=" + pid).contains("process finished"));
        JSONObject result = new JSONObject(call("cmd=es_result", "processid=" + pid));
        assertEquals(UploadProcess.STATUS_CANCELLED, result.getInt("status"));
        assertTrue(call("cmd=es_result", "processid=" + pid).contains("process not found"));

        assertEquals("{\"success\":true}", call("cmd=es_del", "ids=" + CodeUtils.cjkEncode("[" + id + "]")));
        assertTrue(call("cmd=es_detail", "id=" + id).contains("task not found"));
    }

    @Test
    public void badTasksAreRefused() throws Exception {
        assertTrue(call("cmd=es_save", "task={\"name\":\"\",\"reportpath\":\"write.cpt\"}").contains("name is null"));
        assertTrue(call("cmd=es_save", "task={\"name\":\"x\",\"reportpath\":\"none.cpt\"}").contains("report not found"));
        assertTrue(call("cmd=es_execute", "id=9999").contains("task not found"));
        assertTrue(call("cmd=es_del", "ids=").contains("ids is null"));
        assertTrue(call("cmd=es_del", "ids=" + CodeUtils.cjkEncode("[9999]")).contains("Do delete task failed!"));
    }

    @Test
    public void reportletsListed() throws Exception {
        new File(server.home, "reportlets/sub").mkdirs();
        new File(server.home, "reportlets/notes.txt").createNewFile();
        OutputStream out = FRContext.getCurrentEnv().writeBean("sub/inner.cpt", "reportlets");
        new WorkBook(new WorkSheet()).export(out);
        out.close();
        String list = call("cmd=es_get_report");
        assertTrue(list, list.contains("\"path\":\"write.cpt\"") && list.contains("\"path\":\"sub/inner.cpt\"") && !list.contains("notes.txt"));
        JSONArray nodes = new JSONArray(list);
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            assertEquals(node.getString("text").equals("sub"), node.optBoolean("hasChildren"));
        }
    }

    @Test
    public void roleTaskCheckAndRoleList() throws Exception {
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        assertEquals("", call("cmd=es_check_role"));
        JSONObject check = new JSONObject(call("cmd=es_check_role", "fr_username=boss", "fr_password=s3cret"));
        assertTrue(check.toString(), check.getBoolean("isRoot") && check.getBoolean("plEditable"));
        assertEquals(0, new JSONArray(call("cmd=get_pl_roles")).length());
    }
}
