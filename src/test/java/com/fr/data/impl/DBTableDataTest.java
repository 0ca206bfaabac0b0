package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.*;

/**
 * A query table data, as a template holds it, returns its rows from HSQLDB with its parameter bound.
 */
public class DBTableDataTest {

    /**
     * Each test appends its own suffix to this URL (none, "2", "3"), so tables created in one test
     * never meet another's.
     */
    static final String URL = "jdbc:hsqldb:mem:dbtd";

    /**
     * Parses TableData XML the way a template holds it. MultiFieldTableDataTest uses this too.
     */
    static TableData readTableData(String xml) {
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(xml));
        return DataXMLUtils.readXMLTableData(reader);
    }

    @Test
    public void queryReturnsRowsWithParameterBound() throws Exception {
        java.sql.Connection db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE city (id INT, name VARCHAR(20))");
        st.execute("INSERT INTO city VALUES (1, 'Oslo'), (2, 'Rome'), (3, 'Lima')");
        // The env is set before the connection is registered, so the name "local" lives in this
        // env's DatasourceManager.
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("dbtd").toString()));
        DatasourceManager.getInstance().putConnection("local",
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""));

        // &gt; is the XML escape for >. The default of minid is integer 1, so ids 2 and 3 pass.
        TableData td = readTableData("<TableData class=\"com.fr.data.impl.DBTableData\">"
                + "<Parameters><Parameter><Attributes name=\"minid\"/><O t=\"I\">1</O></Parameter></Parameters>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>local</DatabaseName></Connection>"
                + "<Query>SELECT name FROM city WHERE id &gt; ${minid} ORDER BY id</Query></TableData>");

        // the parameter's own value
        DataModel dm = td.createDataModel(Calculator.createCalculator());
        assertEquals(2, dm.getRowCount());
        // Compared in upper case because HSQLDB reports unquoted identifiers in upper case.
        assertEquals("NAME", dm.getColumnName(0).toUpperCase());
        assertEquals("Rome", dm.getValueAt(0, 0));
        assertEquals("Lima", dm.getValueAt(1, 0));
        dm.release();

        // a value the calculator knows by the parameter's name wins
        Calculator c = Calculator.createCalculator();
        // With minid 2 only id 3 passes, so one row, Lima.
        c.set("minid", new Integer(2));
        dm = td.createDataModel(c);
        assertEquals(1, dm.getRowCount());
        assertEquals("Lima", dm.getValueAt(0, 0));
        dm.release();

        // text in the value is bound, never spliced into the SQL
        c.set("minid", "0 OR 1=1");
        // Bound as one value, "0 OR 1=1" cannot be compared with an integer id, so the query must
        // fail. Spliced into the SQL, it would return every row instead.
        try {
            td.createDataModel(c).getRowCount();
            fail("bad value was accepted");
        } catch (Exception expected) {
        }
        db.close();
    }

    @Test
    public void undeclaredParametersComeFromTheCalculator() throws Exception {
        java.sql.Connection db = DriverManager.getConnection(URL + "2", "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE visit (id INT, day DATE)");
        st.execute("INSERT INTO visit VALUES (1, DATE '2024-01-05'), (2, DATE '2024-02-05'), (3, DATE '2024-03-05')");
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("dbtd").toString()));
        DatasourceManager.getInstance().putConnection("local2",
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL + "2", "SA", ""));
        NameDatabaseConnection local = new NameDatabaseConnection("local2");

        // no declared parameters: ${name} takes the calculator's value, also when used twice
        Calculator c = Calculator.createCalculator();
        c.set("pick", new Integer(2));
        c.set("until", java.sql.Date.valueOf("2024-02-10"));
        // Both occurrences of ${pick} take the same value 2, so only id 2 passes.
        DBTableData twice = new DBTableData(local, "SELECT id FROM visit WHERE id >= ${pick} AND id <= ${pick}");
        DataModel dm = twice.createDataModel(c);
        assertEquals(1, dm.getRowCount());
        assertEquals(2, ((Number) dm.getValueAt(0, 0)).intValue());
        // until is a java.sql.Date. Only the first two visits fall before it.
        assertEquals(2, new DBTableData(local, "SELECT id FROM visit WHERE day < ${until}").createDataModel(c).getRowCount());
        // a new value gives a new row count
        c.set("pick", new Integer(3));
        // The same DBTableData runs again with the new value. No result from pick 2 may be reused.
        assertEquals(3, ((Number) twice.createDataModel(c).getValueAt(0, 0)).intValue());
        db.close();
    }

    @Test
    public void parameterInsideALongerLiteralBindsTheWholeLiteral() throws Exception {
        java.sql.Connection db = DriverManager.getConnection(URL + "3", "SA", "");
        db.createStatement().execute("CREATE TABLE town (name VARCHAR(20))");
        // In SQL, 'O''Os' is the text O'Os.
        db.createStatement().execute("INSERT INTO town VALUES ('Oslo'), ('Osaka'), ('Rome'), ('O''Os')");
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("dbtd").toString()));
        DatasourceManager.getInstance().putConnection("local3",
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL + "3", "SA", ""));
        Calculator c = Calculator.createCalculator();
        c.set("p", "Os");
        NameDatabaseConnection local = new NameDatabaseConnection("local3");
        // The whole literal becomes one bound value, "Os%", which matches Oslo and Osaka but not
        // O'Os.
        assertEquals(2, new DBTableData(local, "SELECT name FROM town WHERE name LIKE '${p}%'").createDataModel(c).getRowCount());
        // a quote doubled inside the literal stays one quote of its text
        assertEquals(1, new DBTableData(local, "SELECT name FROM town WHERE name LIKE 'O''${p}%'").createDataModel(c).getRowCount());
        db.close();
    }
}
