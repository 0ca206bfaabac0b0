package com.fr.data.impl.storeproc;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.Test;

import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;

import static org.junit.Assert.*;

/**
 * A stored procedure takes its parameter from the calculator and keeps it in datasource.xml; its
 * OUT parameters are read.
 */
public class StoreProcedureTest {

    @Test
    public void procedureParameterIsBoundAndSaved() throws Exception {
        String url = "jdbc:hsqldb:mem:sproc";
        java.sql.Connection db = DriverManager.getConnection(url, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE t (id INT, name VARCHAR(20))");
        st.execute("INSERT INTO t VALUES (1, 'a'), (2, 'b'), (3, 'c')");
        // The cursor WITH RETURN hands its rows back as the procedure's result set.
        st.execute("CREATE PROCEDURE above(IN x INT) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC "
                + "DECLARE c CURSOR WITH RETURN FOR SELECT name FROM t WHERE id > x ORDER BY id; OPEN c; END");
        String home = Files.createTempDirectory("sproc").toString();
        FRContext.setCurrentEnv(new FolderEnv(home));
        DatasourceManager.getInstance().putConnection("local", new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", url, "SA", ""));

        StoreProcedure sp = new StoreProcedure();
        sp.setDatabaseConnection(new NameDatabaseConnection("local"));
        // JDBC call escape; the single ? is bound from parameter x.
        sp.setQuery("{call above(?)}");
        StoreProcedureParameter x = new StoreProcedureParameter();
        x.setName("x");
        x.setType(Types.INTEGER);
        x.setValue(new Integer(1));
        sp.setParameters(new StoreProcedureParameter[]{x});
        // The parameter's own value 1 keeps ids 2 and 3.
        assertEquals(2, sp.createDataModel(Calculator.createCalculator()).getRowCount());
        sp.release();
        // a value the calculator knows by the parameter's name wins over the parameter's own
        Calculator c = Calculator.createCalculator();
        c.set("x", new Integer(2));
        // x = 2 leaves only id 3, whose name is c.
        assertEquals("c", sp.createDataModel(c).getValueAt(0, 0));
        assertEquals(1, sp.createDataModel(c).getRowCount());
        sp.release();

        // saved and read back with its parameter, it still runs
        DatasourceManager.getInstance().putProcedure("sp", sp);
        // Saves datasource.xml. The new env over the same folder then reads it back, so the
        // procedure comes from the file.
        assertTrue(FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance()));
        FRContext.setCurrentEnv(new FolderEnv(home));
        StoreProcedure back = DatasourceManager.getInstance().getProcedure("sp");
        assertEquals(1, back.getParameters().length);
        // The SQL type survives the round trip, not just the name.
        assertEquals(Types.INTEGER, back.getParameters()[0].getType());
        // Its own value 1 still applies: two rows.
        assertEquals(2, back.createDataModel(Calculator.createCalculator()).getRowCount());

        // a procedure with only an OUT value: its value is one more data model
        st.execute("CREATE PROCEDURE n_above(IN x INT, OUT n INT) READS SQL DATA BEGIN ATOMIC "
                + "SELECT COUNT(*) INTO n FROM t WHERE id > x; END");
        StoreProcedureParameter n = new StoreProcedureParameter();
        n.setName("n");
        // An OUT parameter is not bound from a value; it is read after the call.
        n.setSchema(StoreProcedureParameter.OUT);
        n.setType(Types.INTEGER);
        sp.setQuery("{call n_above(?, ?)}");
        sp.setParameters(new StoreProcedureParameter[]{x, n});
        sp.release();
        DataModel out = sp.createDataModel(Calculator.createCalculator());
        assertEquals("n", out.getColumnName(0));
        // x is still 1, so ids 2 and 3 give a count of 2.
        assertEquals(2, ((Number) out.getValueAt(0, 0)).intValue());
        db.close();
    }
}
