package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.general.RegistEditionException;
import com.fr.main.impl.WorkBook;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.CodeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Issue 17's Excel submit jobs: the service refuses without a licence; behind that check its
 * commands are reached through its handler array, as it dispatches them.
 */
public class ExcelSubmitServiceTest {
    private static HandlerCall es;

    @BeforeClass
    public static void setUp() throws Exception {
        File home = Files.createTempDirectory("excelsubmit").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        WorkSheet sheet = new WorkSheet();
        sheet.setReportWriteAttr(new ReportWriteAttr());
        WorkBook book = new WorkBook(sheet);
        OutputStream out = FRContext.getCurrentEnv().writeBean("write.cpt", "reportlets");
        book.export(out);
        out.close();
        es = new HandlerCall(ExcelSubmitService.class, "noSessionActions");
    }

    @Test
    public void unlicensedServiceRefuses() throws Exception {
        try {
            new ExcelSubmitService().process(es.request("cmd=es_list"), es.response(new ByteArrayOutputStream()), null);
            fail("the licence check let the request through");
        } catch (RegistEditionException e) {
            assertTrue(e.getMessage().contains("MUITI_EXCEL_IMPORT"));
        }
    }

    @Test
    public void tasksAreSavedListedEditedShownRunAndDeleted() throws Exception {
        assertTrue(es.call("cmd=init_es_html").contains("/WebReport/ReportServer"));
        JSONObject saved = new JSONObject(es.call("cmd=es_save", "task={\"name\":\"orders\",\"reportpath\":\"write.cpt\"}"));
        long id = saved.getLong("id");
        assertTrue(es.call("cmd=es_list").contains("\"name\":\"orders\""));
        assertEquals("{\"success\":true}", es.call("cmd=es_edit", "id=" + id, "task={\"description\":\"monthly\"}"));
        JSONObject shown = new JSONObject(es.call("cmd=es_detail", "id=" + id));
        assertEquals("monthly", shown.getString("description"));
        assertEquals("write.cpt", shown.getString("reportpath"));
        JSONArray sheets = new JSONObject(es.call("cmd=es_template", "id=" + id)).getJSONArray("sheets");
        assertTrue(sheets.toString(), sheets.length() == 1 && sheets.getJSONObject(0).getBoolean("write"));

        // executed: a process starts; it is followed, cancelled, and its result read once
        String pid = new JSONObject(es.call("cmd=es_execute", "id=" + id)).getString("processid");
        JSONObject progress = new JSONObject(es.call("cmd=es_progress", "processid=" + pid));
        assertEquals(0, progress.getInt("percent"));
        assertEquals(UploadProcess.STATUS_RUNNING, progress.getInt("status"));
        assertTrue(es.call("cmd=es_execute", "processid=" + pid).contains("no file uploaded"));
        assertEquals("{\"success\":true}", es.call("cmd=es_cancel", "processid=" + pid));
        assertTrue(es.call("cmd=es_cancel", "processid=" + pid).contains("process finished"));
        JSONObject result = new JSONObject(es.call("cmd=es_result", "processid=" + pid));
        assertEquals(UploadProcess.STATUS_CANCELLED, result.getInt("status"));
        assertTrue(es.call("cmd=es_result", "processid=" + pid).contains("process not found"));

        assertEquals("{\"success\":true}", es.call("cmd=es_del", "ids=" + CodeUtils.cjkEncode("[" + id + "]")));
        assertTrue(es.call("cmd=es_detail", "id=" + id).contains("task not found"));
    }

    @Test
    public void badTasksAreRefused() throws Exception {
        assertTrue(es.call("cmd=es_save", "task={\"name\":\"\",\"reportpath\":\"write.cpt\"}").contains("name is null"));
        assertTrue(es.call("cmd=es_save", "task={\"name\":\"x\",\"reportpath\":\"none.cpt\"}").contains("report not found"));
        assertTrue(es.call("cmd=es_execute", "id=9999").contains("task not found"));
        assertTrue(es.call("cmd=es_del", "ids=").contains("ids is null"));
        assertTrue(es.call("cmd=es_del", "ids=" + CodeUtils.cjkEncode("[9999]")).contains("Do delete task failed!"));
    }

    @Test
    public void roleTaskCheckAndRoleList() throws Exception {
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        assertEquals("", es.call("cmd=es_check_role"));
        JSONObject check = new JSONObject(es.call("cmd=es_check_role", "fr_username=boss", "fr_password=s3cret"));
        assertTrue(check.toString(), check.getBoolean("isRoot") && check.getBoolean("plEditable"));
        assertEquals(0, new JSONArray(es.call("cmd=get_pl_roles")).length());
    }
}
