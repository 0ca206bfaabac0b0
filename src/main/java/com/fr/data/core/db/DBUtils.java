package com.fr.data.core.db;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC helpers: quiet closing, rollback, column metadata and the embedded database.
 */
public class DBUtils {
    /**
     * Kind of embedded database that getEmbeddedDB opens.
     */
    public static final int EMBEDDED_HSQL = 2;

    private DBUtils() {
    }

    /**
     * This method and the two below take null and log a failed close instead of throwing, so they
     * are usable in finally blocks.
     */
    public static void closeConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeStatement(Statement statement) {
        if (statement == null) {
            return;
        }
        try {
            statement.close();
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.close();
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * A rollback on an auto-commit connection throws SQLException, so it is skipped there. Any
     * failure is logged, not thrown.
     */
    public static void rollback(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            if (!conn.getAutoCommit()) {
                conn.rollback();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Runs the query, reads no rows, and returns the columns that its result has.
     */
    public static ColumnInformation[] checkInColumnInformation(Connection conn, String sql) throws SQLException {
        Statement st = null;
        ResultSet rs = null;
        try {
            st = conn.createStatement();
            // This caps the rows fetched at one. The query still runs in full on the server, and
            // only the metadata is used.
            st.setMaxRows(1);
            rs = st.executeQuery(sql);
            return checkInColumnInformation(rs.getMetaData());
        } finally {
            // The result set is closed before its statement. The connection stays open and belongs
            // to the caller.
            closeResultSet(rs);
            closeStatement(st);
        }
    }

    public static ColumnInformation[] checkInColumnInformation(ResultSetMetaData meta) throws SQLException {
        int count = meta.getColumnCount();
        ColumnInformation[] infos = new ColumnInformation[count];
        for (int i = 0; i < count; i++) {
            // The label is preferred so that aliases such as "count(*) as n" give "n". The plain
            // name is used when the label is null or empty. JDBC columns count from 1.
            String name = meta.getColumnLabel(i + 1);
            if (name == null || name.length() == 0) {
                name = meta.getColumnName(i + 1);
            }
            infos[i] = new ColumnInformation(name, meta.getColumnType(i + 1), meta.getColumnTypeName(i + 1), meta.getPrecision(i + 1));
        }
        return infos;
    }

    /**
     * The embedded HSQLDB database called name in the server's home folder; kind names the
     * embedded engine and only EMBEDDED_HSQL exists.
     */
    public static JDBCDatabaseConnection getEmbeddedDB(String name, int kind) {
        // With an environment the file is home/name/name. Without one it is name, relative to the
        // working directory. kind does not change the path.
        String home = FRContext.getCurrentEnv() == null ? null : FRContext.getCurrentEnv().getPath();
        String path = home == null ? name : home + File.separator + name + File.separator + name;
        return new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:file:" + new File(path).getAbsolutePath(), "sa", "");
    }
}
