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

    static final String URL = "jdbc:hsqldb:mem:dbtd";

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
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("dbtd").toString()));
        DatasourceManager.getInstance().putConnection("local",
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""));

        TableData td = readTableData("<TableData class=\"com.fr.data.impl.DBTableData\">"
                + "<Parameters><Parameter><Attributes name=\"minid\"/><O t=\"I\">1</O></Parameter></Parameters>"
                + "<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>local</DatabaseName></Connection>"
                + "<Query>SELECT name FROM city WHERE id &gt; ${minid} ORDER BY id</Query></TableData>");

        // the parameter's own value
        DataModel dm = td.createDataModel(Calculator.createCalculator());
        assertEquals(2, dm.getRowCount());
        assertEquals("NAME", dm.getColumnName(0).toUpperCase());
        assertEquals("Rome", dm.getValueAt(0, 0));
        assertEquals("Lima", dm.getValueAt(1, 0));
        dm.release();

        // a value the calculator knows by the parameter's name wins
        Calculator c = Calculator.createCalculator();
        c.set("minid", new Integer(2));
        dm = td.createDataModel(c);
        assertEquals(1, dm.getRowCount());
        assertEquals("Lima", dm.getValueAt(0, 0));
        dm.release();

        // text in the value is bound, never spliced into the SQL
        c.set("minid", "0 OR 1=1");
        try {
            td.createDataModel(c).getRowCount();
            fail("bad value was accepted");
        } catch (Exception expected) {
        }
        db.close();
    }
}
