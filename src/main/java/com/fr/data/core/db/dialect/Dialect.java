package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * What differs in SQL from one database to another.
 */
public interface Dialect {

    /**
     * A column name as written in SQL (quoted where needed).
     */
    String column2SQL(String columnName);

    /**
     * A table (with its schema) as written in SQL.
     */
    String table2SQL(Table table);

    /**
     * The column type for a java.sql.Types type and a length.
     */
    String columnType2SQL(int type, String length);

    /**
     * The column definition fragment that makes colName an auto-increment column.
     */
    String createSequence(Connection conn, String tableName, String sequenceName, String colName);

    String getIdentitySelectString();

    String getLimitString(String query, int offset, int limit);

    boolean isYearData(Connection connection, int type, Table table, String columnName);

    /**
     * Class name of the Quartz JDBC delegate for this database.
     */
    String quartzDelegateClass();

    String defaultValidationQuery(Connection con);

    boolean supportsCascadeDelete();

    String buildForeignKeyString(String constraintName, String[] foreignKey, String referencedTable,
                                 String[] primaryKey, boolean referencesPrimaryKey);

    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String storeProcedureName, String realCall);

    String getStoreProcedureText(Connection conn, String name);

    String getTableCommentName(Connection conn, String tableName, String databaseName, String schema);

    /**
     * One map per column, with the keys column_name, column_type, column_size and column_comment.
     */
    List getTableFieldsInfor(Connection conn, String tableName, String databaseName, String schema);

    /**
     * dsConnection is this library's Connection and conn is the JDBC one. The two share a simple
     * name, so the first is written out in full.
     */
    ResultSet createLimitResultSet(com.fr.data.impl.Connection dsConnection, Connection conn, Statement statement,
                                   String[] columnNames, String schema, String tableName, String sql, long begin) throws SQLException;

    Statement createLimitUseStatement(Connection conn) throws SQLException;

    /**
     * begin is a long, the same as in createLimitResultSet.
     */
    String createLimitSQL(String sql, String[] columnNames, long begin);

    String getSpecificRowSql(String sql, int row);
}
