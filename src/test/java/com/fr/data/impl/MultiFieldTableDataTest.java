package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Statement;

import static org.junit.Assert.*;

/**
 * MultiFieldTableData reads the rows a process form stored in the platform database, and a
 * parameter table data answers with its rows with the parameters it was given.
 */
public class MultiFieldTableDataTest {

    @Test
    public void multiFieldTableDataAnswersWithStoredRows() throws Exception {
        // A fresh env folder, so its embedded finedb starts without FR_T_LEAVE.
        File home = Files.createTempDirectory("mfenv").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        // no platform connection configured: the embedded database in the env is used
        java.sql.Connection db = DBUtils.getEmbeddedDB("finedb", DBUtils.EMBEDDED_HSQL).createConnection();
        Statement st = db.createStatement();
        st.execute("CREATE TABLE FR_T_LEAVE (ID INT, DAYS VARCHAR(500))");
        PreparedStatement ps = db.prepareStatement("INSERT INTO FR_T_LEAVE VALUES (?, ?)");
        ps.setInt(1, 7);
        // DAYS holds a JSON array with one object per row and the field names as keys. The \n in
        // TO is checked below.
        ps.setString(2, "[{\"FROM\":\"Mon\",\"TO\":\"Tue\"},{\"FROM\":\"Fri\",\"TO\":\"Sat\nnoon\"}]");
        ps.execute();
        ps.setInt(1, 8);
        ps.setString(2, "[{\"FROM\":\"Sun\"}]");
        ps.execute();

        MultiFieldParameter para = new MultiFieldParameter();
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(
                "<MultiFieldParameter><Attributes name=\"DAYS\" processName=\"leave\"/>"
                        + "<Field name=\"FROM\"/><Field name=\"TO\"/></MultiFieldParameter>"));
        // Fields are declared as FROM then TO, which fixes the column order: TO is column 1.
        reader.readXMLObject(para);

        // Reads the record with ID 7. Its two JSON objects give two rows.
        DataModel dm = new MultiFieldTableData(para, "ID", 7).createDataModel(Calculator.createCalculator());
        assertEquals(2, dm.getColumnCount());
        assertEquals("TO", dm.getColumnName(1));
        assertEquals(2, dm.getRowCount());
        assertEquals("Fri", dm.getValueAt(1, 0));
        // A newline in the stored text comes back as <br/>.
        assertEquals("Sat<br/>noon", dm.getValueAt(1, 1));
        dm.release();

        dm = new MultiFieldTableData(para, "ID", 8).createDataModel(Calculator.createCalculator());
        assertEquals(1, dm.getRowCount());
        // Record 8 has no TO key, so that cell is null.
        assertNull(dm.getValueAt(0, 1));
        dm.release();
        // Shuts the embedded database down before its connection is closed.
        st.execute("SHUTDOWN");
        db.close();
    }

    @Test
    public void parameterTableDataAnswersWithItsRows() throws Exception {
        // parameters read from the template; the default is a formula
        DBTableData td = (DBTableData) DBTableDataTest.readTableData(
                "<TableData class=\"com.fr.data.impl.DBTableData\">"
                + "<Parameters><Parameter><Attributes name=\"n\"/><O t=\"Formula\"><Attributes>=1+1</Attributes></O></Parameter></Parameters>"
                + "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\"><JDBCDatabaseAttr driver=\"org.hsqldb.jdbc.JDBCDriver\" url=\"jdbc:hsqldb:mem:ptd\" user=\"SA\" password=\"\"/></Connection>"
                + "<Query>SELECT * FROM (VALUES (1), (2), (3), (4)) AS t(x) WHERE x &lt;= ${n}</Query></TableData>");
        // Exactly the one declared parameter is reported, by its own name.
        Parameter[] ps = td.getParameters(Calculator.createCalculator());
        assertEquals(1, ps.length);
        assertEquals("n", ps[0].getName());

        // The formula default =1+1 gives n = 2, so x <= 2 keeps two rows.
        DataModel dm = td.createDataModel(Calculator.createCalculator(), "GBK");
        assertEquals(2, dm.getRowCount());
        dm.release();
        Calculator c = Calculator.createCalculator();
        c.set("n", new Integer(3));
        // The calculator's n = 3 wins over the default: three rows, the last one x = 3.
        dm = td.createDataModel(c, 10);
        assertEquals(3, dm.getRowCount());
        assertEquals(3, ((Number) dm.getValueAt(2, 0)).intValue());
        dm.release();
    }
}
