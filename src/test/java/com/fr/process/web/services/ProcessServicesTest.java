package com.fr.process.web.services;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.process.ProcessPlate;
import com.fr.web.TestServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import static org.junit.Assert.*;

/**
 * The process plate's services through the real servlet, with the plate loaded behind its check.
 */
public class ProcessServicesTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        PlateFactory.registerPlate("process", new ProcessPlate());
        // The plate is registered and its data initialised once, before any request reaches the
        // servlet.
        PlateFactory.getPlateWithPlateName("process").initData();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Without this reset, the default cookie handler set by login() would outlive this class
        // in the same JVM.
        CookieHandler.setDefault(null);
        server.stop();
    }

    private static String get(String... params) throws Exception {
        return server.get("/ReportServer", params);
    }

    private static void login(String name, String password) throws Exception {
        // A new CookieManager drops the previous user's session cookie, so each login starts
        // clean.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // A successful login answers with a body containing "url".
        assertTrue(get("op=fs_load", "cmd=login", "username=" + name, "password=" + password).contains("url"));
    }

    @Test
    public void processIsDefinedListedStartedAndTasked() throws Exception {
        login("admin", "123456");
        // Answers start with a three-digit status and a space. substring(4) strips "200 " before
        // the JSON is parsed.
        long user = new JSONObject(get("op=fs_manager", "cmd=user_add", "username=erin", "password=pw").substring(4)).getLong("id");
        assertTrue(new JSONObject(get("op=process_ob", "cmd=process_save", "name=trip", "description=a business trip").substring(4)).getLong("id") >= 0);
        // "gone" is saved and removed at once, so erin later sees only "trip" and cannot start
        // "gone".
        assertTrue(get("op=process_ob", "cmd=process_save", "name=gone").startsWith("200"));
        assertTrue(get("op=process_ob", "cmd=process_remove", "name=gone").startsWith("200"));

        login("erin", "pw");
        assertEquals("400 Only the manager may do this.", get("op=process_ob", "cmd=process_save", "name=x"));
        JSONArray list = new JSONArray(get("op=process", "cmd=process_list").substring(4));
        assertEquals(1, list.length());
        assertEquals("a business trip", list.getJSONObject(0).getString("description"));
        JSONObject started = new JSONObject(get("op=process_execute", "cmd=execute_start", "name=trip").substring(4));
        assertEquals("running", started.getString("state"));
        assertEquals("400 No process gone", get("op=process_execute", "cmd=execute_start", "name=gone"));

        // Before any task exists, the list is an empty JSON array behind the status.
        assertEquals("200 []", get("op=process_task", "cmd=task_list"));
        // The task and its link to erin's id from user_add are saved straight to the platform
        // database. task_list then shows them.
        DAOSession session = new DAOSession(FSConfig.getInstance().getDatabaseConnection(),
                new ObjectTableMapper[]{TaskInfo.getObjectTableMapper(), TaskInfoUser.getObjectTableMapper()});
        TaskInfo task = new TaskInfo(started.getLong("id"), "approve", "waiting");
        session.save(task);
        session.save(new TaskInfoUser(task.getId(), user));
        JSONArray tasks = new JSONArray(get("op=process_task", "cmd=task_list").substring(4));
        assertEquals("approve", tasks.getJSONObject(0).getString("name"));
        assertEquals("waiting", tasks.getJSONObject(0).getString("state"));

        // An empty cookie manager drops erin's session, so the next request is anonymous.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        assertEquals("400 Not logged in to the platform.", get("op=process_task", "cmd=task_list"));
    }
}
