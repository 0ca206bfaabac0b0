package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.mobile.FMobilePlate;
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
 * The platform's services through the real servlet that starts FSModule: the login and main
 * page, the manager's and the user's services, and the plates behind their licence checks.
 */
public class FSServicesTest {
    /**
     * One server serves every test in the class, so each test adds users, roles and entries under
     * names of its own.
     */
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // the platform's settings and database of this server's home, not in use yet
        com.fr.fs.FSConfig.release();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The default cookie handler is cleared so later classes in this JVM do not reuse a
        // session.
        CookieHandler.setDefault(null);
        server.stop();
    }

    /** A fresh HTTP session, logged in as the user; the login's answer. */
    private static String login(String name, String password) throws Exception {
        // A new CookieManager drops the last session's cookie; ACCEPT_ALL keeps the new session's
        // cookie for later requests. The answer keeps its status prefix.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        return server.get("/ReportServer", "op=fs_load", "cmd=login", "username=" + name, "password=" + password);
    }

    private static String get(String... params) throws Exception {
        // Answers begin with the status, e.g. "200 {...}"; substring(4) strips "200 ".
        String answer = server.get("/ReportServer", params);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4);
    }

    private static JSONObject json(String... params) throws Exception {
        return new JSONObject(get(params));
    }

    private static JSONArray array(String... params) throws Exception {
        return new JSONArray(get(params));
    }

    @Test
    public void moduleStartsAndItsPlatesInit() throws Exception {
        // startFinish registered the platform's web client files
        assertTrue(get("op=fs_external", "cmd=source_list").contains("/com/fr/fs/web/js/fsbase.js"));
        // unlicensed, the mobile plate is not loaded (the process plate never is); behind the check they load and init
        FMobilePlate mobile = new FMobilePlate();
        // Unlicensed, the mobile plate reports no support, so it is registered and started by hand
        // below.
        assertFalse(mobile.isSupport());
        PlateFactory.registerPlate("fmobile", mobile);
        PlateFactory.registerPlate("process", new ProcessPlate());
        mobile.initData();
        PlateFactory.getPlateWithPlateName("process").initData();
        assertEquals("\n", get("op=emb", "resource=finereport.fmobile.js"));
        assertTrue(server.get("/ReportServer", "op=process", "cmd=process_list").startsWith("400 Not logged in"));
    }

    @Test
    public void loginAndMainPage() throws Exception {
        // A fresh session, so no login from another test is carried over.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        assertTrue(get("op=fs_load").contains("?op=fs_load&amp;cmd=login"));
        // the main page sends who is not logged in to the login page
        assertTrue(get("op=fs_main").contains("name=\"password\""));
        // A wrong password and an unknown user fail alike.
        assertTrue(new JSONObject(login("admin", "wrong").substring(4)).getBoolean("fail"));
        assertTrue(new JSONObject(login("nobody", "x").substring(4)).getBoolean("fail"));
        assertTrue(new JSONObject(login("admin", "123456").substring(4)).getString("url").endsWith("/ReportServer?op=fs_main"));
        assertTrue(get("op=fs_main").contains("admin"));
        assertTrue(json("op=fs_load", "cmd=logout").getBoolean("success"));
        // After the first logout the session has no user, so a second one fails.
        assertFalse(json("op=fs_load", "cmd=logout").getBoolean("success"));
    }

    @Test
    public void managerBuildsUsersRolesAndEntries() throws Exception {
        login("admin", "123456");
        long user = json("op=fs_manager", "cmd=user_add", "username=carol", "password=pw", "realname=Carol").getLong("id");
        assertTrue(user >= 0);
        // A second user with the same name is refused.
        assertFalse(json("op=fs_manager", "cmd=user_add", "username=carol", "password=pw").getBoolean("success"));
        long dep = json("op=fs_manager", "cmd=dep_add", "name=Finance").getLong("id");
        long post = json("op=fs_manager", "cmd=post_add", "name=Accountant").getLong("id");
        // The department and post pair is added before the user is given a job on it.
        assertTrue(json("op=fs_manager", "cmd=crole_add", "depid=" + dep, "postid=" + post).getBoolean("success"));
        assertTrue(json("op=fs_manager", "cmd=user_addjob", "userid=" + user, "depid=" + dep, "postid=" + post).getBoolean("success"));
        long role = json("op=fs_manager", "cmd=srole_add", "name=readers").getLong("id");
        assertTrue(json("op=fs_manager", "cmd=user_addsrole", "userid=" + user, "roleid=" + role).getBoolean("success"));
        String roles = get("op=fs_manager", "cmd=user_roles", "userid=" + user);
        // The user's roles hold both the system role and the post from the job.
        assertTrue(roles, roles.contains("readers") && roles.contains("Accountant"));
        assertTrue(get("op=fs_manager", "cmd=roles_list").contains("Finance"));
        assertTrue(get("op=fs_manager", "cmd=user_list").contains("carol"));
        // its first user puts the platform in use, which lays out its modules
        assertTrue(com.fr.fs.FSContext.isUseFS());
        assertTrue(array("op=fs_manager", "cmd=module_list").length() >= 11);
        assertTrue(json("op=fs_sysexam", "cmd=sys_exam").getBoolean("database"));

        long folder = json("op=fs_entry", "cmd=entry_add", "type=0", "name=Books").getLong("id");
        long report = json("op=fs_entry", "cmd=entry_add", "type=1", "pid=" + folder, "name=Ledger", "path=ledger.cpt").getLong("id");
        assertEquals(1, array("op=fs_entry", "cmd=entry_list", "pid=" + folder).length());
        assertTrue(json("op=fs_manager", "cmd=entry_privilege_add", "entrytype=1", "entryid=" + report, "roleid=" + role).getBoolean("success"));
        assertTrue(json("op=fs_manager", "cmd=user_delete", "id=" + user).getBoolean("success"));
        // Deleting the same user twice fails the second time.
        assertFalse(json("op=fs_manager", "cmd=user_delete", "id=" + user).getBoolean("success"));

        // nobody else may manage
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        assertEquals("400 Only the manager may do this.", server.get("/ReportServer", "op=fs_manager", "cmd=user_list"));
        assertEquals("400 Only the manager may do this.", server.get("/ReportServer", "op=fs_entry", "cmd=entry_list"));
    }

    @Test
    public void userOpensEntriesKeepsFavoritesAndSettings() throws Exception {
        login("admin", "123456");
        long user = json("op=fs_manager", "cmd=user_add", "username=dave", "password=pw").getLong("id");
        long role = json("op=fs_manager", "cmd=srole_add", "name=dave's").getLong("id");
        json("op=fs_manager", "cmd=user_addsrole", "userid=" + user, "roleid=" + role);
        long folder = json("op=fs_entry", "cmd=entry_add", "type=0", "name=Stock").getLong("id");
        long shown = json("op=fs_entry", "cmd=entry_add", "type=1", "pid=" + folder, "name=Shelves", "path=shelves.cpt").getLong("id");
        long hidden = json("op=fs_entry", "cmd=entry_add", "type=1", "pid=" + folder, "name=Costs", "path=costs.cpt").getLong("id");
        // Only Shelves is granted to dave's role; Costs gets no privilege.
        json("op=fs_manager", "cmd=entry_privilege_add", "entrytype=1", "entryid=" + shown, "roleid=" + role);

        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        assertEquals("400 Not logged in to the platform.", server.get("/ReportServer", "op=fs_main", "cmd=module_getrootreports"));
        login("dave", "pw");
        // dave sees one root entry, the folder whose report his role may open.
        assertEquals(1, array("op=fs_main", "cmd=module_getrootreports").length());
        assertEquals(1, array("op=fs_mobile_main", "cmd=getentries", "id=" + folder).length());
        JSONArray touch = array("op=fs_touch", "cmd=touch_entries", "id=" + folder);
        assertTrue(touch.getJSONObject(0).getString("url").endsWith("/ReportServer?reportlet=shelves.cpt"));
        assertTrue(json("op=fs_open", "cmd=entry_open", "type=1", "id=" + shown).getString("url").endsWith("reportlet=shelves.cpt"));
        // A report the user may not open gets the same answer as one that does not exist.
        assertEquals("400 No such entry, or it may not be opened.", server.get("/ReportServer", "op=fs_open", "cmd=entry_open", "type=1", "id=" + hidden));
        assertEquals("pad", json("op=fs_mobile_main", "cmd=device_info", "macaddress=00-11", "devname=pad").getString("devname"));

        // A report the user may not open cannot be made a favourite.
        assertFalse(json("op=fs_mobile_favorite", "cmd=favorite_add", "type=1", "id=" + hidden).getBoolean("success"));
        long fav = json("op=fs_mobile_favorite", "cmd=favorite_add", "type=1", "id=" + shown).getLong("id");
        assertEquals(1, array("op=fs_mobile_favorite", "cmd=favorite_list").length());
        assertTrue(json("op=fs_mobile_favorite", "cmd=favorite_delete", "id=" + fav).getBoolean("success"));

        assertTrue(get("op=fs_set", "cmd=get_info").contains("dave"));
        assertFalse(json("op=fs_set", "cmd=set_password", "oldpassword=bad", "newpassword=new").getBoolean("success"));
        assertTrue(json("op=fs_set", "cmd=set_password", "oldpassword=pw", "newpassword=new").getBoolean("success"));
        // The old password is replaced, and logging in with the new one opens a fresh session.
        assertTrue(login("dave", "new").contains("url"));
    }

    @Test
    public void utilsListTheReportletsFolder() throws Exception {
        // The files go straight into the server's home; an empty file is enough to be listed, and
        // so is the subfolder.
        new java.io.File(server.home, "reportlets/sub").mkdirs();
        java.nio.file.Files.write(new java.io.File(server.home, "reportlets/a.cpt").toPath(), new byte[0]);
        String tree = get("op=fs_utils", "cmd=utils_reportlets");
        assertTrue(tree, tree.contains("a.cpt") && tree.contains("sub"));
    }
}
