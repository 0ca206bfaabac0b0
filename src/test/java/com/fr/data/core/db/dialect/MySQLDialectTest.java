package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import static org.junit.Assert.*;

/**
 * MySQL-dialect statements run against a database that reads MySQL syntax.
 */
public class MySQLDialectTest {

    @Test
    public void mySqlDialectStatementsRun() throws Exception {
        // sql.syntax_mys=true makes HSQLDB read MySQL syntax, including backtick-quoted names.
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:mys;sql.syntax_mys=true", "SA", "");
        Statement st = conn.createStatement();
        MySQLDialect dialect = new MySQLDialect();
        // a table with the dialect's column types, its name quoted with backticks
        st.execute("CREATE TABLE `order line` (" + dialect.column2SQL("id") + " " + dialect.columnType2SQL(Types.INTEGER, "11")
                + ", note " + dialect.columnType2SQL(Types.VARCHAR, "30")
                + ", body " + dialect.columnType2SQL(Types.CLOB, null) + ")");

        // The table name has a space, so statements only work if the dialect quotes it.
        Table table = new Table(null, "order line");
        for (int i = 1; i <= 5; i++) {
            Insert insert = new Insert(table, dialect);
            insert.addColumnValue("id", Types.INTEGER, new Integer(i));
            insert.addColumnValue("note", Types.VARCHAR, "n" + i);
            // Each insert must add exactly one row, so ids 1 to 5 hold notes n1 to n5.
            assertEquals(1, insert.execute(conn));
        }
        assertTrue(new Insert(table, dialect).toSQL().indexOf("`order line`") != -1);

        // MySQL's "limit offset, count" paging
        ResultSet rs = st.executeQuery(dialect.getLimitString("SELECT note FROM `order line` ORDER BY id", 1, 2));
        // Offset 1 skips n1, and count 2 stops after n3.
        assertTrue(rs.next());
        assertEquals("n2", rs.getString(1));
        assertTrue(rs.next());
        assertEquals("n3", rs.getString(1));
        assertFalse(rs.next());

        // a select with a condition, value bound as a parameter
        Where where = new Where();
        where.addColumn("id", Types.INTEGER, Where.GREATER_EQUAL, new Integer(4));
        // id >= 4 matches ids 4 and 5, so the count is 2.
        PreparedStatement ps = new Select(table, where, dialect).createPreparedStatement(conn);
        rs = ps.executeQuery();
        int count = 0;
        while (rs.next()) {
            count++;
        }
        assertEquals(2, count);

        // The dialect's validation query must run and return a row on this connection.
        rs = st.executeQuery(dialect.defaultValidationQuery(conn));
        assertTrue(rs.next());
        // HSQLDB's driver is not MySQL's: the factory does not pick the MySQL dialect for it
        assertFalse(DialectFactory.generateDialect(conn) instanceof MySQLDialect);
        conn.close();
    }
}
