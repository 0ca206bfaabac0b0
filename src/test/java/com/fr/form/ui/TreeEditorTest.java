package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.file.DatasourceManager;
import com.fr.form.main.Form;
import com.fr.web.TestServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * A form with a tree built from parent/child rows: op=fr_widget&cmd=widget_data returns its nodes
 * with their children.
 */
public class TreeEditorTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        server.get("/ReportServer", "op=fr_status");

        EmbeddedTableData rows = new EmbeddedTableData();
        rows.addColumn("id", String.class);
        rows.addColumn("parent", String.class);
        rows.addColumn("name", String.class);
        rows.addRow(Arrays.asList(new Object[]{"1", "", "Asia"}));
        rows.addRow(Arrays.asList(new Object[]{"2", "1", "China"}));
        rows.addRow(Arrays.asList(new Object[]{"3", "1", "Japan"}));
        rows.addRow(Arrays.asList(new Object[]{"4", "", "Europe"}));
        DatasourceManager.getInstance().putTableData("regions", rows);

        RecursionTableData tree = new RecursionTableData();
        tree.setOriginalTableDataName("regions");
        tree.setMarkFieldIndex(0);
        tree.setParentmarkFieldIndex(1);
        TableDataDictionary dict = new TableDataDictionary();
        dict.setTableData(tree);
        dict.setKeyColumnIndex(2);
        dict.setValueColumnIndex(0);
        TreeEditor editor = new TreeEditor();
        editor.setWidgetName("regions");
        editor.setNodeOrDict(dict);
        Form form = new Form();
        form.addWidget(editor);
        Button button = new Button();
        button.setWidgetName("ok");
        form.addWidget(button);
        form.export(new FileOutputStream(new File(reportlets, "tree.frm")));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String data(String... params) throws Exception {
        String page = server.get("/ReportServer", "formlet=tree.frm");
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        String[] all = new String[params.length + 3];
        all[0] = "op=fr_widget";
        all[1] = "cmd=widget_data";
        all[2] = "sessionID=" + m.group(1);
        System.arraycopy(params, 0, all, 3, params.length);
        String answer = server.get("/ReportServer", all);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(answer.indexOf('['));
    }

    @Test
    public void treeOfTableDataIsReturned() throws Exception {
        JSONArray roots = new JSONArray(data("widgetname=regions"));
        assertEquals(roots.toString(), 2, roots.length());
        JSONObject asia = roots.getJSONObject(0);
        assertEquals("Asia", asia.getString("text"));
        JSONArray children = asia.getJSONArray("ChildNodes");
        assertEquals(2, children.length());
        assertEquals("China", children.getJSONObject(0).getString("text"));
        assertEquals("Japan", children.getJSONObject(1).getString("text"));
        assertEquals("Europe", roots.getJSONObject(1).getString("text"));
        assertFalse(roots.getJSONObject(1).has("ChildNodes"));
    }

    @Test
    public void filterAndNonDataWidgets() throws Exception {
        // a filter keeps the tree when some node matches and drops it when none does
        assertTrue(data("widgetname=regions", "filter=japan").contains("Japan"));
        assertEquals(0, new JSONArray(data("widgetname=regions", "filter=nowhere")).length());
        // a widget that is no data control, or no widget, has no data
        assertEquals(0, new JSONArray(data("widgetname=ok")).length());
        assertEquals(0, new JSONArray(data("widgetname=missing")).length());
    }

    @Test
    public void cloneKeepsItsOwnTreeSettings() throws Exception {
        TreeEditor tree = new TreeEditor();
        TreeEditor copy = (TreeEditor) tree.clone();
        copy.setAjax(true);
        copy.setMultipleSelection(false);
        assertFalse(tree.isAjax());
        assertTrue(tree.isMultipleSelection());
    }

    @Test
    public void layerTreeAfterAnAsyncTreeOfTheSession() throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:layers", "SA", "");
        c.createStatement().execute("CREATE TABLE CITY (NAME VARCHAR(20), COUNTRY VARCHAR(5))");
        c.createStatement().execute("INSERT INTO CITY VALUES ('Rome', 'IT'), ('Oslo', 'NO'), ('Bergen', 'NO')");
        c.close();
        String db = "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr url=\"jdbc:hsqldb:mem:layers\" driver=\"org.hsqldb.jdbc.JDBCDriver\" user=\"SA\" password=\"\"/></Connection>";
        String layers = "<TreeNodeAttr><Dictionary class=\"com.fr.data.impl.TableDataDictionary\"><FormulaDictAttr ki=\"0\" vi=\"0\"/><TableData class=\"com.fr.data.impl.DBTableData\">"
                + db + "<Query>SELECT DISTINCT COUNTRY FROM CITY ORDER BY COUNTRY</Query></TableData></Dictionary></TreeNodeAttr>"
                + "<TreeNodeAttr><Dictionary class=\"com.fr.data.impl.TableDataDictionary\"><FormulaDictAttr ki=\"0\" vi=\"0\"/><TableData class=\"com.fr.data.impl.DBTableData\">"
                + "<Parameters><Parameter><Attributes name=\"LAYER1\"/><O>none</O></Parameter></Parameters>" + db
                + "<Query>SELECT NAME FROM CITY WHERE COUNTRY = '${LAYER1}' ORDER BY NAME</Query></TableData></Dictionary></TreeNodeAttr>";
        java.nio.file.Files.write(new File(server.home, "reportlets/layers.frm").toPath(), ("<Form>"
                + "<Widget class=\"com.fr.form.ui.TreeEditor\"><WidgetName name=\"place\"/><TreeAttr ajax=\"false\"/>" + layers + "</Widget>"
                + "<Widget class=\"com.fr.form.ui.TreeEditor\"><WidgetName name=\"lazy\"/><TreeAttr ajax=\"true\"/>" + layers + "</Widget></Form>").getBytes("UTF-8"));
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/ReportServer", "formlet=layers.frm"));
        assertTrue(m.find());
        String session = "sessionID=" + m.group(1);
        // the async tree opens IT, then the layer tree still shows each country's own cities
        assertTrue(server.get("/ReportServer", "op=fr_widget", "cmd=widget_data", session, "widgetname=lazy", "id=1", "value=IT").contains("Rome"));
        JSONArray roots = new JSONArray(server.get("/ReportServer", "op=fr_widget", "cmd=widget_data", session, "widgetname=place").substring(4));
        assertEquals("Rome", children(roots.getJSONObject(0)));
        assertEquals("Bergen,Oslo", children(roots.getJSONObject(1)));
        roots = new JSONArray(server.get("/ReportServer", "op=fr_widget", "cmd=widget_data", session, "widgetname=place", "filter=ber").substring(4));
        assertEquals(1, roots.length());
        assertEquals("Bergen", children(roots.getJSONObject(0)));
    }

    /** The texts of a node's children, joined by commas. */
    private static String children(JSONObject node) throws Exception {
        StringBuffer texts = new StringBuffer();
        JSONArray children = node.getJSONArray("ChildNodes");
        for (int i = 0; i < children.length(); i++) {
            texts.append(i == 0 ? "" : ",").append(children.getJSONObject(i).getString("text"));
        }
        return texts.toString();
    }
}
