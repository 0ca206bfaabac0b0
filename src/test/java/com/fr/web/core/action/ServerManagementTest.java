package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.Consts;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server's jobs through the servlet: its settings, its management and log pages, the
 * encryption of the templates, the resources and the base services.
 */
public class ServerManagementTest {
    private static TestServer server;
    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // The home folder is taken from the environment that TestServer set, not from server.home.
        home = new File(FRContext.getCurrentEnv().getPath());
        // The root manager's name and password are what connectionInfoOnlyForTheAdministrator logs
        // in with.
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Sends an op=fr_resource request with the given cmd. The params follow in the order given.
     */
    private static String sc(String cmd, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "op=fr_resource";
        all[1] = "cmd=" + cmd;
        System.arraycopy(params, 0, all, 2, params.length);
        return server.get("/ReportServer", all);
    }

    /**
     * Asserts a 200 answer and parses the body after the "200 " prefix.
     */
    private static JSONObject json(String answer) throws Exception {
        assertTrue(answer, answer.startsWith("200 "));
        return new JSONObject(answer.substring(4));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void basicAndPrintSettingsSavedAndShown() throws Exception {
        assertEquals("200 success", sc("sc_basic_set", "serverCharSet=UTF-8", "serverletMapping=ReportServer",
                "isSupportGzip=true", "isLicUseLock=false"));
        assertEquals("200 success", sc("sc_print_set", "isPopupFlashPrintSetting=false", "isFitPaper=false",
                "isPopupPdfPrintSetting=true", "isPopupAppletPrintSetting=true", "serverActivePrinterList=P1,P2"));
        String saved = read(new File(home, "resources/config.xml"));
        assertTrue(saved, saved.contains("P1") && saved.contains("P2"));
        JSONObject info = json(sc("sc_get_configinfo"));
        assertTrue(info.getBoolean("isSupportGzip"));
        assertFalse(info.getBoolean("isFitPaper"));
        assertFalse(info.getBoolean("isPopupFlashPrintSetting"));
        assertEquals("[\"P1\",\"P2\"]", info.getJSONArray("serverActivePrinterList").toString());
        assertEquals("ReportServer", info.getString("serverletMapping"));
    }

    @Test
    public void cacheSettingsAndAttributes() throws Exception {
        // The cache save answers "200 " with an empty body, not "success".
        assertEquals("200 ", sc("sc_cache_set", "maximum=50", "principle=LFU", "idle=60", "live=120", "reload=true"));
        String saved = read(new File(home, "resources/cache.xml"));
        assertTrue(saved, saved.contains("maxElementsInMemory=\"50\"") && saved.contains("LFU"));
        JSONObject info = json(sc("sc_get_configinfo"));
        assertEquals(50, info.getInt("maxElementsInMemory"));
        assertEquals("LFU", info.getString("memoryStoreEvictionPolicy"));
        assertTrue(info.getBoolean("alwaysReloadTpl"));
        // a save with the stamp the settings page handed out passes once; a stale stamp gets -1
        long stamp = info.getLong("fr_platform_version");
        // stamp - 1 is stale, so nothing is saved and the answer is -1.
        assertEquals("200 -1", sc("sc_cache_attrset", "fr_platform_version=" + (stamp - 1)));
        assertEquals("200 success", sc("sc_cache_attrset", "fr_platform_version=" + stamp, "maxElementsInMemory=7",
                "memoryStoreEvictionPolicy=FIFO", "timeToIdleSeconds=1", "timeToLiveSeconds=2", "alwaysReloadTpl=false"));
        // The stamp was used up by the save above, so this call is refused and maxElementsInMemory
        // stays 7, not 8.
        assertEquals("200 -1", sc("sc_cache_attrset", "fr_platform_version=" + stamp, "maxElementsInMemory=8"));
        info = json(sc("sc_get_configinfo"));
        assertEquals(7, info.getInt("maxElementsInMemory"));
        assertEquals("FIFO", info.getString("memoryStoreEvictionPolicy"));
        assertTrue(info.getLong("fr_platform_version") != stamp);
    }

    @Test
    public void visitInfoWebsiteFontsAndTableDataNames() throws Exception {
        JSONObject visit = json(sc("sc_visit_info"));
        assertTrue(visit.has("write") && visit.has("view") && visit.has("export") && visit.has("print"));
        assertEquals("200 " + Consts.WEBSITE_URL, sc("get_company_website"));
        // Only parsed: the call throws unless the body is a JSON array.
        new JSONArray(sc("gs_show_availablefont").substring(4));
        // The query reads from VALUES, so the in-memory database needs no table.
        DatasourceManager.getInstance().putTableData("orders", new DBTableData(new JDBCDatabaseConnection(
                "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:manage", "SA", ""), "SELECT 1 FROM (VALUES(0))"));
        assertTrue(sc("gs_tabledata_name").contains("{\"text\":\"orders\",\"value\":\"orders\"}"));
    }

    @Test
    public void connectionInfoOnlyForTheAdministrator() throws Exception {
        DatasourceManager.getInstance().putConnection("hsql", new JDBCDatabaseConnection(
                "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:manage", "SA", ""));
        // Without a user name and password, or with the wrong password, the answer is 500. Only
        // the root manager set in start() gets the connections.
        assertTrue(sc("sc_getconnectioninfo").startsWith("500"));
        assertTrue(sc("sc_getconnectioninfo", "fr_username=boss", "fr_password=wrong").startsWith("500"));
        JSONObject info = json(sc("sc_getconnectioninfo", "fr_username=boss", "fr_password=s3cret"));
        assertTrue(info.toString(), info.getJSONArray("connection").toString().contains("jdbc:hsqldb:mem:manage"));
    }

    @Test
    public void reportletTreeAndModuleSources() throws Exception {
        new File(home, "reportlets/sales").mkdirs();
        Files.write(new File(home, "reportlets/sales/north.cpt").toPath(), "<WorkBook/>".getBytes("UTF-8"));
        String tree = sc("utils_reportlets");
        // The tree names each folder by its name and each file by its path relative to reportlets.
        assertTrue(tree, tree.contains("text:'sales',items:[{text:'north.cpt',dir:'sales/north.cpt'}]"));
        assertTrue(sc("pm_module", "index=0").contains("src=\"?op=fr_log&cmd=fg_manager\""));
        // index=99 is past the list of modules, so the answer is 500.
        assertTrue(sc("pm_module", "index=99").startsWith("500"));
    }

    /** The first page of the report that the template opens as. */
    private static String opened(String reportlet) throws Exception {
        // Takes the first sessionID on the page and returns page 1 of that session.
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/ReportServer", "reportlet=" + reportlet));
        assertTrue(m.find());
        return server.get("/ReportServer", "op=page_content", "sessionID=" + m.group(1), "pn=1");
    }

    @Test
    public void templatesEncryptedRekeyedBackedUpAndDecrypted() throws Exception {
        File cpt = new File(home, "reportlets/secret.cpt");
        String plain = "<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + "<C c=\"0\" r=\"0\"><O>Hidden</O></C></CellElementList></Report></WorkBook>";
        Files.write(cpt.toPath(), plain.getBytes("UTF-8"));
        // a key must be 6 to 16 letters or digits
        assertFalse(sc("ecp_encode", "pwd=abc").endsWith("success"));
        assertEquals("200 success", sc("ecp_encode", "pwd=first123"));
        assertTrue(read(cpt).startsWith(XMLEncryptUtils.XML_TAG));
        // the encrypted template still opens as a report with the key
        assertTrue(opened("secret.cpt").contains("Hidden"));
        assertTrue(sc("ecp_re_start").contains("new_key"));
        // the old key must be given to change it
        assertFalse(sc("ecp_re", "old_key=wrong123", "new_key=second45").endsWith("success"));
        assertEquals("200 success", sc("ecp_re", "old_key=first123", "new_key=second45"));
        // The key is held in XMLEncryptUtils, so it changes for the whole server and for every
        // later test in this class.
        assertEquals("second45", XMLEncryptUtils.getKEY());
        assertTrue(opened("secret.cpt").contains("Hidden"));
        File bak = Files.createTempDirectory("ecpbak").toFile();
        assertEquals("200 success", sc("ecp_bak", "path=" + bak.getPath(), "pwd=second45"));
        assertTrue(new File(bak, "secret.cpt").isFile());
        // a wrong key is answered, and nothing is copied (looked at below, once the server is done)
        File bad = new File(bak.getPath() + "-bad");
        // The directory is looked at again at the end of the test, after the other requests have
        // run.
        assertFalse(sc("ecp_bak", "path=" + bad.getPath(), "pwd=x").endsWith("success"));
        // the backup, restored, opens with the key
        Files.copy(new File(bak, "secret.cpt").toPath(), new File(home, "reportlets/restored.cpt").toPath());
        assertTrue(opened("restored.cpt").contains("Hidden"));
        // The answer is ignored. The byte-for-byte match with plain below shows the template was
        // decoded.
        sc("ecp_de");
        assertEquals(plain, read(cpt));
        assertEquals("", XMLEncryptUtils.getKEY());
        // Once the templates are decoded, the re-key page asks for a new key (pwd) rather than
        // offering new_key.
        assertTrue(sc("ecp_re_start").contains("name=\"pwd\""));
        assertFalse(bad.exists());
    }

    @Test
    public void resourcesServedByName() throws Exception {
        assertTrue(server.get("/ReportServer", "op=resource", "resource=/com/fr/web/core/js/demo/demo.html").contains("<h1>Demo</h1>"));
        // An unknown resource answers "200 " with an empty body, not an error.
        assertEquals("200 ", server.get("/ReportServer", "op=resource", "resource=/com/fr/web/none.png"));
        // the client's start script names the request's server and sends heart beats
        String js = server.get("/ReportServer", "op=emb", "resource=i18n.js");
        // server.base ends with "/WebReport". The host part is what comes before it.
        String host = server.base.substring(0, server.base.length() - "/WebReport".length());
        assertTrue(js, js.contains("serverURL : '" + host + "',server : '" + server.base + "',") && js.contains("shouldSendHeartBeat : true}"));
        assertEquals("200 ", server.get("/ReportServer", "op=emb", "resource=none.js"));
    }

    @Test
    public void unitTestLayoutDemoAndBaseServices() throws Exception {
        assertTrue(server.get("/ReportServer", "op=unit").contains("JavaScript Unit Test"));
        assertTrue(server.get("/ReportServer", "op=unit_resource").contains("/com/fr/web/core/js/test.jquery.base.js,"));
        assertTrue(server.get("/ReportServer", "op=__layout__", "cmd=border").contains("fr-layout-border"));
        assertTrue(server.get("/ReportServer", "op=wd").contains("<h1>Demo</h1>"));
        JSONObject info = json(server.get("/ReportServer", "op=fr_base", "cmd=service_info"));
        assertEquals("ReportServer", info.getString("servletMapping"));
        assertTrue(info.getString("servletURL").endsWith("/WebReport/ReportServer"));
    }
}
