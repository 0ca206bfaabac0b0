package com.fr.write;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.SubmitJob;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.DeleteConfig;
import com.fr.write.config.IntelliDMLConfig;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * A write config, as a submit job of a template, inserts, updates and deletes rows.
 */
public class DMLConfigJobTest {

    private static final String URL = "jdbc:hsqldb:mem:dmljob";

    /** The job as it is saved in a template and read back. */
    private static SubmitJob job(DMLConfig config) throws Exception {
        config.setTable(new Table(null, "emp"));
        // The true flag makes id the key, and both values come from the parameters pushed in
        // submit().
        config.addColumnConfig(new ColumnConfig("id", new Parameter("$id"), true, false));
        config.addColumnConfig(new ColumnConfig("name", new Parameter("$name"), false, false));
        config.setCondition(new ListCondition());
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName("hr");
        dbm.setDmlConfig(config);
        DMLConfigJob job = new DMLConfigJob();
        job.setDBManipulation(dbm);

        // The job is written inside a Job element and read back, so every test runs on the job as
        // a template stores it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Job");
        BaseXMLUtils.writeSubmitJob(writer, job);
        writer.end();
        writer.flush();
        writer.close();
        // An array so the anonymous reader can hand back the job it finds.
        final SubmitJob[] read = new SubmitJob[1];
        XMLableReader reader = XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray()));
        reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && SubmitJob.XML_TAG.equals(r.getTagName())) {
                    read[0] = BaseXMLUtils.readSubmitJob(r);
                }
            }
        });
        assertTrue(read[0] instanceof DMLConfigJob);
        return read[0];
    }

    private static void submit(SubmitJob job, int id, String name) throws Exception {
        Map row = new HashMap();
        row.put("id", new Integer(id));
        row.put("name", name);
        Calculator c = Calculator.createCalculator();
        // Puts the row's values in scope so that $id and $name resolve.
        c.pushNameSpace(ParameterMapNameSpace.create(row));
        job.doJob(c);
    }

    private static String names(Statement st) throws Exception {
        ResultSet rs = st.executeQuery("SELECT id, name FROM emp ORDER BY id");
        StringBuffer sb = new StringBuffer();
        while (rs.next()) {
            sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void writeConfigInsertsUpdatesAndDeletesRows() throws Exception {
        java.sql.Connection db = DriverManager.getConnection(URL, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE emp (id INT PRIMARY KEY, name VARCHAR(20))");
        st.execute("INSERT INTO emp VALUES (1, 'Ann')");
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("dml").toString()));
        DatasourceManager.getInstance().putConnection("hr",
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""));

        SubmitJob upsert = job(new IntelliDMLConfig());
        submit(upsert, 2, "Bob");          // no row with id 2: inserted
        assertEquals("1=Ann;2=Bob;", names(st));
        submit(upsert, 1, "Anna");         // the key finds row 1: updated
        assertEquals("1=Anna;2=Bob;", names(st));
        // After the insert and the update, the feedback holds one row map: that of the last row
        // written.
        assertEquals(1, ((DMLConfigJob) upsert).getFeedback().getFeedbackMapCount());
        assertEquals("Anna", ((DMLConfigJob) upsert).getFeedback().getFeedbackMap(0).get("name"));

        SubmitJob delete = job(new DeleteConfig());
        // The delete matches on the key alone, so the name can be null.
        submit(delete, 1, null);
        assertEquals("2=Bob;", names(st));

        // a failing statement is rolled back and reported
        st.execute("ALTER TABLE emp ADD CONSTRAINT short_name CHECK (CHAR_LENGTH(name) < 5)");
        try {
            submit(upsert, 3, "Christopher");
            fail("no error");
        } catch (WriteException expected) {
        }
        // Row 3 is not inserted.
        assertEquals("2=Bob;", names(st));
        db.close();
    }
}
