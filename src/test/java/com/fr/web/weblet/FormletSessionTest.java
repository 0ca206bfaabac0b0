package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.form.main.Form;
import com.fr.form.ui.TreeEditor;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * Formlet requests through the form servlet (/FormServer, which starts the form module): a form
 * opens a session, its content is served, and the session is closed after its timeout.
 */
public class FormletSessionTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // Forms are looked up under the reportlets folder of this environment.
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        new Form().export(new FileOutputStream(new File(reportlets, "demo.frm")));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String openForm() throws Exception {
        String page = server.get("/FormServer", "formlet=demo.frm");
        assertTrue(page, page.startsWith("200 ") && page.contains("id=\"fr-form\""));
        // The session id is read from the page's sessionID attribute.
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void formletOpensAndItsContentIsServed() throws Exception {
        String info = server.get("/FormServer", "op=fr_form", "cmd=form_info", "sessionID=" + openForm());
        assertTrue(info, info.startsWith("200 ") && info.contains("\"path\":\"demo.frm\""));
        // A missing form does not render the form container.
        assertFalse(server.get("/FormServer", "formlet=missing.frm").contains("id=\"fr-form\""));
    }

    @Test
    public void sessionIsClosedAfterItsTimeout() throws Exception {
        String id = openForm();
        // Sessions already expired, from earlier tests, are closed first, so that the later count
        // of 1 is this session alone.
        ReportSessionRegistry.closeTimeoutSessions();
        assertTrue("a fresh session stays open", ReportSessionRegistry.isValid(id));
        ageSession(id);
        assertEquals(1, ReportSessionRegistry.closeTimeoutSessions());
        assertFalse(ReportSessionRegistry.isValid(id));
        // Once closed, the id no longer leads to the form.
        assertFalse(server.get("/FormServer", "op=fr_form", "cmd=form_info", "sessionID=" + id).contains("demo.frm"));
    }

    @Test
    public void formletParametersReachItsWidgetData() throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:formlet", "SA", "");
        c.createStatement().execute("CREATE TABLE PLACE (ID VARCHAR(5), PARENT VARCHAR(5), NAME VARCHAR(20), REGION VARCHAR(10))");
        // China's parent is Asia, and roots have an empty parent. Europe is the only west row, so
        // it must be missing for region=east.
        c.createStatement().execute("INSERT INTO PLACE VALUES ('1', '', 'Asia', 'east'), ('2', '1', 'China', 'east'), ('4', '', 'Europe', 'west')");
        c.close();
        // the form's own data set, whose query quotes its parameter as templates do
        Form form = new Form();
        // Read from XML so the query keeps ${region} inside quotes. Its default, none, matches no
        // rows, so any rows served prove the request's region=east arrived.
        form.putTableData("places", DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(
                "<TableData class=\"com.fr.data.impl.DBTableData\"><Parameters><Parameter><Attributes name=\"region\"/><O>none</O></Parameter></Parameters>"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr url=\"jdbc:hsqldb:mem:formlet\" driver=\"org.hsqldb.jdbc.JDBCDriver\" user=\"SA\" password=\"\"/></Connection>"
                + "<Query>SELECT ID, PARENT, NAME FROM PLACE WHERE REGION = '${region}'</Query></TableData>"))));
        RecursionTableData tree = new RecursionTableData();
        tree.setOriginalTableDataName("places");
        // The tree is built from ID (index 0) as the node mark and PARENT (index 1) as the parent
        // mark.
        tree.setMarkFieldIndex(0);
        tree.setParentmarkFieldIndex(1);
        TableDataDictionary dict = new TableDataDictionary();
        dict.setTableData(tree);
        // The indexes follow the SELECT: 2 is NAME and 0 is ID.
        dict.setKeyColumnIndex(2);
        dict.setValueColumnIndex(0);
        TreeEditor editor = new TreeEditor();
        editor.setWidgetName("places");
        editor.setNodeOrDict(dict);
        // its privilege tags, written inside WidgetAttr, are read back from there
        editor.addPrivilegeInvisibleSet("guest");
        form.addWidget(editor);
        // a dictionary over the form's data set by its name
        TableDataDictionary byName = new TableDataDictionary();
        // The data set is found by name, so this dictionary gets the same region filter.
        byName.setTableData(new NameTableData("places"));
        byName.setKeyColumnIndex(2);
        byName.setValueColumnIndex(2);
        TreeNodeAttr layer = new TreeNodeAttr();
        layer.setDictionary(byName);
        TreeEditor names = new TreeEditor();
        names.setWidgetName("names");
        names.setNodeOrDict(new TreeNodeAttr[]{layer});
        form.addWidget(names);
        form.export(new FileOutputStream(new File(server.home, "reportlets/places.frm")));
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/FormServer", "formlet=places.frm", "region=east"));
        assertTrue(m.find());
        String data = server.get("/FormServer", "op=fr_widget", "cmd=widget_data", "sessionID=" + m.group(1), "widgetname=places");
        assertTrue(data, data.startsWith("200 ") && data.contains("\"Asia\"") && data.contains("\"China\"") && !data.contains("Europe"));
        data = server.get("/FormServer", "op=fr_widget", "cmd=widget_data", "sessionID=" + m.group(1), "widgetname=names");
        assertTrue(data, data.contains("\"China\"") && !data.contains("Europe"));
        // The session's form was read back from the exported file, so this checks that the tag
        // survived the save.
        Form read = ((FormSessionIDInfor) ReportSessionRegistry.getSession(m.group(1))).getForm2Show();
        assertEquals("[guest]", read.getWidgetByName("places").getPrivilegeInvisibleSet().toString());
    }

    @Test
    public void setSourceValueStoresThroughTheDataSet() throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:formlet", "SA", "");
        c.createStatement().execute("CREATE TABLE ITEM (ID INT, TXT VARCHAR(20))");
        c.createStatement().execute("INSERT INTO ITEM VALUES (1, 'first'), (2, NULL)");
        Form form = new Form();
        form.putTableData("items", DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(
                "<TableData class=\"com.fr.data.impl.DBTableData\"><Parameters><Parameter><Attributes name=\"id\"/><O>0</O></Parameter></Parameters>"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr url=\"jdbc:hsqldb:mem:formlet\" driver=\"org.hsqldb.jdbc.JDBCDriver\" user=\"SA\" password=\"\"/></Connection>"
                + "<Query>SELECT ID, TXT FROM ITEM WHERE ID = ${id}</Query></TableData>"))));
        form.export(new FileOutputStream(new File(server.home, "reportlets/items.frm")));
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/FormServer", "formlet=items.frm"));
        assertTrue(m.find());
        // The apostrophe in each value must reach TXT as typed. Row 2 starts as NULL, so its value
        // can only come from this call.
        for (int id = 1; id <= 2; id++) {
            server.get("/FormServer", "op=fr_form", "cmd=set_source_value", "sessionID=" + m.group(1), "id=" + id,
                    "tableDataSourceName=items", "items.TXT=it's " + id);
        }
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT ID, TXT FROM ITEM ORDER BY ID");
        assertTrue(rs.next() && rs.getInt(1) == 1 && "it's 1".equals(rs.getString(2)));
        assertTrue(rs.next() && rs.getInt(1) == 2 && "it's 2".equals(rs.getString(2)));
        c.close();
    }

    /** Moves the session's last use back past the five minutes of its timeout. */
    private static void ageSession(String id) throws Exception {
        java.lang.reflect.Field last = com.fr.web.core.SessionIDInfor.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        Object infor = ReportSessionRegistry.getSessionIDInfor(id);
        // 6 * 60 * 1000 = 360000 ms, a minute past the five-minute timeout. lastTime is private,
        // hence the reflection.
        last.setLong(infor, last.getLong(infor) - 6 * 60 * 1000L);
    }
}
