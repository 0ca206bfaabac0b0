package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.form.main.Form;
import com.fr.form.ui.TreeEditor;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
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
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void formletOpensAndItsContentIsServed() throws Exception {
        String info = server.get("/FormServer", "op=fr_form", "cmd=form_info", "sessionID=" + openForm());
        assertTrue(info, info.startsWith("200 ") && info.contains("\"path\":\"demo.frm\""));
        assertFalse(server.get("/FormServer", "formlet=missing.frm").contains("id=\"fr-form\""));
    }

    @Test
    public void sessionIsClosedAfterItsTimeout() throws Exception {
        String id = openForm();
        ReportSessionRegistry.closeTimeoutSessions();
        assertTrue("a fresh session stays open", ReportSessionRegistry.isValid(id));
        ageSession(id);
        assertEquals(1, ReportSessionRegistry.closeTimeoutSessions());
        assertFalse(ReportSessionRegistry.isValid(id));
        assertFalse(server.get("/FormServer", "op=fr_form", "cmd=form_info", "sessionID=" + id).contains("demo.frm"));
    }

    @Test
    public void formletParametersReachItsWidgetData() throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:formlet", "SA", "");
        c.createStatement().execute("CREATE TABLE PLACE (ID VARCHAR(5), PARENT VARCHAR(5), NAME VARCHAR(20), REGION VARCHAR(10))");
        c.createStatement().execute("INSERT INTO PLACE VALUES ('1', '', 'Asia', 'east'), ('2', '1', 'China', 'east'), ('4', '', 'Europe', 'west')");
        c.close();
        // the form's own data set, whose query quotes its parameter as templates do
        Form form = new Form();
        form.putTableData("places", DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader(
                "<TableData class=\"com.fr.data.impl.DBTableData\"><Parameters><Parameter><Attributes name=\"region\"/><O>none</O></Parameter></Parameters>"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr url=\"jdbc:hsqldb:mem:formlet\" driver=\"org.hsqldb.jdbc.JDBCDriver\" user=\"SA\" password=\"\"/></Connection>"
                + "<Query>SELECT ID, PARENT, NAME FROM PLACE WHERE REGION = '${region}'</Query></TableData>"))));
        RecursionTableData tree = new RecursionTableData();
        tree.setOriginalTableDataName("places");
        tree.setMarkFieldIndex(0);
        tree.setParentmarkFieldIndex(1);
        TableDataDictionary dict = new TableDataDictionary();
        dict.setTableData(tree);
        dict.setKeyColumnIndex(2);
        dict.setValueColumnIndex(0);
        TreeEditor editor = new TreeEditor();
        editor.setWidgetName("places");
        editor.setNodeOrDict(dict);
        form.addWidget(editor);
        form.export(new FileOutputStream(new File(server.home, "reportlets/places.frm")));
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/FormServer", "formlet=places.frm", "region=east"));
        assertTrue(m.find());
        String data = server.get("/FormServer", "op=fr_widget", "cmd=widget_data", "sessionID=" + m.group(1), "widgetname=places");
        assertTrue(data, data.startsWith("200 ") && data.contains("\"Asia\"") && data.contains("\"China\"") && !data.contains("Europe"));
    }

    /** Moves the session's last use back past the five minutes of its timeout. */
    private static void ageSession(String id) throws Exception {
        java.lang.reflect.Field last = com.fr.web.core.SessionIDInfor.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        Object infor = ReportSessionRegistry.getSessionIDInfor(id);
        last.setLong(infor, last.getLong(infor) - 6 * 60 * 1000L);
    }
}
