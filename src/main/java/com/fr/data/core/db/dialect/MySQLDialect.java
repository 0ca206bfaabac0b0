/*
 * Implements the MySQL dialect: it maps JDBC type codes to MySQL column types and builds
 * MySQL-specific SQL for paging, auto-increment columns, foreign keys and single-row selection. It
 * also reads stored-procedure parameters and bodies from mysql.proc and adds table and column
 * comments from information_schema. For stored procedures, the database name is cut from the JDBC
 * URL and joined to the procedure name with a backtick, and getProcedureParametersSql splits it
 * apart again. A static synchronized map, shared by all instances, caches whether a DATE column is
 * really a YEAR column.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.Utils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MySQLDialect extends AbstractDialect {
	/**
	 * 把数据库配置+表+表中的列为key映射到 Boolean 值上
	 */
	private static Map yearDataMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Multiplier used by YearDataCacheKey.hashCode.
	 */
	private static final int DEFAULT_HASH_VALUE = 37;
	/**
	 * Extra buffer capacity that getLimitString reserves for the appended limit clause.
	 */
	private static final int LIMITED_STRING_LENGTH = 20;
	/**
	 * Appended after the column name by createSequence.
	 */
	private static final String DEFAULT_INCREMENT_EM = "auto_increment";

	/**
	 * 构造函数
	 */
	public MySQLDialect() {
		// Sets the inherited quote fields so identifiers are wrapped in backticks, MySQL's
		// identifier quote.
		left_quote = "`";
		right_quote = "`";
	}

	/**
	 * 根据java.sql.Types中的类型生成相应的字段类型
	 * 
	 * @param type java.sql.Types中的类型
	 * @param length
	 * @return
	 */
	public String columnType2SQL(int type, String length) {
		// length is pasted in verbatim, so (Types.VARCHAR, "50") gives varchar(50) and
		// (Types.DECIMAL, "10,2") gives decimal(10,2). CHAR also becomes varchar, INTEGER ignores
		// length, and unlisted codes fall back to TypeUtils.getTypeName.
		switch (type) {
		case Types.LONGVARCHAR:
			return "longtext";
		case Types.BIT:
			return "VARCHAR(1)";
		case Types.SMALLINT:
			return "SMALLINT(" + length + ")";
		case Types.INTEGER:
			return "int";
		case Types.REAL:
			return "FLOAT";
		case Types.BIGINT:
			return "BIGINT(" + length + ")";
		case Types.VARCHAR:
			return "varchar(" + length + ")";
		case Types.LONGVARBINARY:
			return "LONGBLOB";
		case Types.BLOB:
			return "MEDIUMBLOB";
		case Types.BINARY:
			return "TINYBLOB";
		case Types.VARBINARY:
			return "varbinary(" + length + ")";
		case Types.CHAR:
			return "varchar(" + length + ")";
		case Types.CLOB:
			return "longtext";
		case Types.NUMERIC:
			return "numeric(" + length + ")";
		case Types.DECIMAL:
			return "decimal(" + length + ")";
		default:
			return TypeUtils.getTypeName(type);
		}
	}

	/**
	 * 根据表名和列名生成自增序列
	 * 
	 * @param conn
	 * @param tableName
	 * @param sequenceName
	 * @param colName
	 * @return
	 */
	public String createSequence(Connection conn, String tableName, String sequenceName, String colName) {
		// The result is a column fragment, not a separate sequence object: colName "id" gives "id
		// auto_increment".
		return new StringBuffer().append(colName).append(' ').append(DEFAULT_INCREMENT_EM).toString();
	}

	/**
	 * 得到最后插入行的id
	 * 
	 * @return
	 */
	public String getIdentitySelectString() {
		return "select last_insert_id()";
	}

	/**
	 * 返回一条限制行数查询语句
	 * 
	 * @param query
	 * @param offset
	 * @param limit
	 * @return
	 */
	public String getLimitString(String query, int offset, int limit) {
		// Example: query "select * from t", offset 10, limit 5 gives "select * from t limit 10,
		// 5".
		StringBuffer sb = new StringBuffer(query.length() + LIMITED_STRING_LENGTH).append(query).append(
				new StringBuffer().append(" limit ").append(offset).append(", ").append(limit).toString());
		return sb.toString();
	}

	/**
	 * 判断data是否为年类型
	 * 
	 * @param connection
	 * @param type
	 * @param table
	 * @param columnName
	 * @return
	 */
	public boolean isYearData(Connection connection, int type, Table table, String columnName) {
		// Only DATE-typed columns can be reported as YEAR here. Every other type returns false
		// without touching the database or the cache.
		if (type != java.sql.Types.DATE)
			return false;

		// The cache is a static, synchronized map shared by all instances. A result is
		// cached per url, user, table and column, so a column's YEAR check runs only once.
		YearDataCacheKey key = new YearDataCacheKey(connection, table, columnName);
		if (yearDataMap.get(key) == null) {
			boolean rv = isYear(connection, table, columnName);
			yearDataMap.put(key, new Boolean(rv));
			return rv;
		} else {
			return ((Boolean) yearDataMap.get(key)).booleanValue();
		}
	}

	/**
	 * 判断是否为年类型
	 * 
	 * @param connection
	 * @param table
	 * @param columnName
	 * @return
	 */
	private boolean isYear(Connection connection, Table table, String columnName) {
		// The column's type is found by running the select and reading the type name of its first
		// result column from the metadata.
		String sql = new StringBuffer("select ").append(columnName).append(" from ").append(table.toString()).toString();

		PreparedStatement st = null;
		String columnTypeName;
		try {
			// Closing the statement in finally also closes the result set it produced, as JDBC
			// specifies.
			st = connection.prepareStatement(sql);
			columnTypeName = st.executeQuery().getMetaData().getColumnTypeName(1);
			if (columnTypeName.equalsIgnoreCase("YEAR")) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		// Reached only after an SQLException. isYearData then caches this false for the column.
		return false;
	}

	/**
	 * 对MySQL而言，可根据这个方法的返回值来选择不同的Delegate提供Quartz实现。
	 * 
	 * @return
	 */
	public String quartzDelegateClass() {
		return "org.quartz.impl.jdbcjobstore.MSSQLDelegate";
	}

	/**
	 * MySQL的数据库校验用语句。
	 * 
	 * @return 校验的SQL语句。
	 */
	public String defaultValidationQuery(Connection con) {
		return "select 1";
	}

	/**
	 * 对于MySQL来说，级联删除的效果一般用主外键关系来实现
	 * 
	 * @return 不支持则返回false
	 */
	public boolean supportsCascadeDelete() {
		return false;
	}

	/**
	 * MySQL与ORACLE、SQLServer不同，添加外键并需要加入外键的索引。
	 * 
	 * @param constraintName
	 * @param foreignKey
	 * @param referencedTable
	 * @param primaryKey
	 * @param referencesPrimaryKey
	 * @return
	 */
	public String buildForeignKeyString(String constraintName, String[] foreignKey, String referencedTable,
			String[] primaryKey, boolean referencesPrimaryKey) {
		String formatKey = StringUtils.join(", ", foreignKey);
		// Example: constraintName fk1, foreignKey {a, b}, referencedTable t2, primaryKey {x, y}
		// gives " add index fk1 (a, b), add constraint fk1 foreign key (a, b) references t2 (x,
		// y)". The index and the constraint share one name.
		StringBuffer sb = new StringBuffer(30).append(" add index ") // add index - 索引
				.append(constraintName).append(" (").append(formatKey).append("), add constraint ").append(
						constraintName).append(" foreign key (").append(formatKey).append(") references ").append(
						referencedTable).append(" (").append(StringUtils.join(", ", primaryKey)).append(')');
		return sb.toString();
	}

	/**
	 * 从mysql.proc读取存储过程的声明参数
	 * 
	 * @param conn
	 * @param storeProcedureName
	 * @param realCall
	 * @return
	 */
	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String storeProcedureName, String realCall) {
		List list = new ArrayList();
		Statement st = null;
		ResultSet rs = null;
		try {
			String url = conn.getMetaData().getURL();
			int id = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1 ;
			String catelog = url.substring(id, url.length());
			if (catelog.indexOf('?') != -1) {
				catelog = catelog.substring(0, catelog.indexOf('?'));
			}
			// The backtick separator is what getProcedureParametersSql splits on to recover the
			// database and procedure names.
			String md_querySql = getProcedureParametersSql(catelog + "`" + storeProcedureName);

			st = conn.createStatement();

			rs = st.executeQuery(md_querySql);
			addPara2ListFromResultset(list, rs);

		} catch (SQLException ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(st);
		}
		// Never null: the array is empty when no row matched or an SQLException was logged.
		return (StoreProcedureParameter[]) list.toArray(new StoreProcedureParameter[list.size()]);
	}

	/**
	 * 支持结果集为blob的情况，读取并把值加入到list里面
	 */
	private void addPara2ListFromResultset(List list, ResultSet rs) {
		try {
			// Each row's param_list blob is split on commas outside parentheses, and blank pieces are dropped. A
			// single trailing comma is stripped from each value, although splitting on ',' already
			// leaves none.
			while (rs.next()) {
				Blob blob = rs.getBlob("param_list");
				// InputStreamReader is built without a charset, so the blob bytes are decoded with
				// the platform default charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(blob.getBinaryStream()));
				List values = getParaFromBufferReader(reader);
				// 过滤空串的情况
				if (values.isEmpty()) {
					continue;
				}
				String[] store_parameter = new String[values.size()];
				// 去除无用逗号
				int i = 0;
				for (; i < values.size(); i++) {
					String value = (String) values.get(i);
					store_parameter[i] = value.endsWith(",") ? value.substring(0, value.length() - 1) : value;
				}
				// The inherited parameterToList converts the cleaned strings. Parameters from
				// every matching row accumulate in the same list.
				list.addAll(parameterToList(store_parameter));
			}
		} catch (SQLException ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		}
	}

	/**
	 * 从bufferReader读取所有参数列表
	 * 
	 * @param reader
	 * @return
	 */
	private List getParaFromBufferReader(BufferedReader reader) {
		// 获取strings, strings是去掉空串后的值如parameters
		List values = new ArrayList();
		try {
			String paras = "";
			String text = null;
			// Lines are split one at a time, so a declaration that spans two lines arrives as
			// separate pieces.
			while ((text = reader.readLine()) != null) {
				if (StringUtils.isBlank(text)) {
					continue;
				}
				// 读取值到strings
				String[] strings = text.split(",(?![^(]*\\))");
				for (int i = 0; i < strings.length; i++) {
					paras = strings[i];
					if (StringUtils.isBlank(paras)) {
						continue;
					}
					values.add(paras);
				}
			}
		} catch (IOException ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		}
		return values;
	}

	/**
	 * 根据'dbName`storeProcedureName'模式的完全存储过程名生成查询参数的SQL。
	 * 
	 * @param fullName
	 * @return
	 */
	protected String getProcedureParametersSql(String fullName) {
		// fullName must contain a backtick, or values[1] does not exist. Only the first two pieces
		// are used. The query also selects body so that getProcedureSql can reuse it.
		String[] values = fullName.split("`");
		return new StringBuffer().append("select param_list, body from mysql.proc where mysql.proc.name='").append(
				escapeLiteral(values[1])).append("' and mysql.proc.db='").append(escapeLiteral(values[0])).append(
				"' and mysql.proc.type='PROCEDURE'").toString();
	}

	/**
	 * 转义MySQL字符串常量中的反斜杠和单引号
	 */
	private static String escapeLiteral(String value) {
		// A null value becomes an empty literal.
		if (value == null) {
			return "";
		}
		// Example: O'Brien becomes O''Brien, and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 获得存储过程对应的数据库后台代码。
	 */
	public String getStoreProcedureText(Connection conn, String name) {
		Statement st = null;
		ResultSet rs = null;
		try {
			String url = conn.getMetaData().getURL();
			int id = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1 ;
			String catelog = url.substring(id, url.length());
			if (catelog.indexOf('?') != -1) {
				catelog = catelog.substring(0, catelog.indexOf('?'));
			}
			// Only the last dot-separated segment of the name is used, so "db.proc1" looks up
			// "proc1". The database always comes from the URL.
			String[] sqlName = name.split("\\.");
			String fullName = catelog + "`" + sqlName[sqlName.length - 1];
			String mdSql = getProcedureSql(fullName);

			st = conn.createStatement();
			rs = st.executeQuery(mdSql);
			if (rs.next()) {
				Blob blob = rs.getBlob("body");
				BufferedReader reader = new BufferedReader(new InputStreamReader(blob.getBinaryStream()));
				// Only the first matching row's body is returned.
				return Utils.reader2String(reader);
			}
		} catch (SQLException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(st);
		}
		// Returned both when no procedure matched and after a logged SQLException, so callers get
		// this text instead of null.
		return "ERROR FETCHING...";
	}

	/**
	 * 对应getStoreProcedureText方法
	 * 
	 * @param fullName
	 * @return
	 */
	protected String getProcedureSql(String fullName) {
		// Shares the parameter query. getStoreProcedureText reads its body column.
		return getProcedureParametersSql(fullName);
	}

	/**
	 * 根据表名获取注释
	 * 
	 * @param tableName
	 * @param databaseName
	 * @return
	 */
	public String getTableCommentName(Connection conn, String tableName, String databaseName, String schema) {
		PreparedStatement pstmt = null;
		ResultSet rs =null;
		try {
			pstmt = conn.prepareStatement("select table_comment from information_schema.tables "
					+ " where table_schema = ? and table_name = ?");
			// The schema is the connection's current catalog, and both values are bound as
			// parameters.
			pstmt.setString(1, conn.getCatalog()); // 不要用databaseName
			pstmt.setString(2, tableName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getString("table_comment");
			}
		} catch (SQLException e) {
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstmt);
		}
		// Returned when no row matches or when an SQLException occurs. The exception is not
		// logged.
		return "";
	}
	
	
	/**
	 * Each column map from the superclass that has a matching COLUMN_NAME gets a column_comment
	 * entry. If the comment query fails, the list is returned without comments and nothing is
	 * logged.
	 */
	public List getTableFieldsInfor(Connection conn, String tableName, String databaseName, String schema) {
		//列信息
		List columnList = super.getTableFieldsInfor(conn, tableName, databaseName, schema);
		//加上comment
		PreparedStatement pstmt = null;
		ResultSet rs =null;
		try {
			pstmt = conn.prepareStatement("select COLUMN_NAME, COLUMN_COMMENT " //
					+ "from information_schema.COLUMNS " //
					+ "where TABLE_SCHEMA = ? and table_name = ?");
			pstmt.setString(1, conn.getCatalog()); // 不要用databaseName
			pstmt.setString(2, tableName);
			rs = pstmt.executeQuery();
			//select出来的临时集合
			Map tempMap = new HashMap();
			while (rs.next()) {
				String COLUMN_NAME = rs.getString("COLUMN_NAME");
				String COLUMN_COMMENT = rs.getString("COLUMN_COMMENT");
				tempMap.put(COLUMN_NAME, COLUMN_COMMENT);
			}
			//设置
			for(int i=0, len=columnList.size(); i<len; i++){
				Map map = (Map)columnList.get(i);
				String columnName = (String) map.get("column_name");
				// The match is an exact string comparison, and columns absent from
				// information_schema keep whatever the superclass put in their map.
				if(tempMap.containsKey(columnName)){
					String column_comment = (String) tempMap.get(columnName);
					map.put("column_comment", column_comment);
				}
			}
		} catch (SQLException e) {
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstmt);
		}
		return columnList;
	}

	/**
	 * MYSQL的分页，直接取从begin2开始的全部数据
	 */
	public ResultSet createLimitResultSet(com.fr.data.impl.Connection dsConnection, Connection conn, Statement statement,
			String[] columnNames, String schema, String tableName, String sql, long begin) throws SQLException {
		// table2SQL is inherited. The result is passed through the inherited dealWithSqlCharSet
		// with the data connection before it runs.
		Table table = new Table(schema, tableName);
		// The offset is begin and the row count is Integer.MAX_VALUE, so every row from begin to
		// the end is returned; sql is ignored here.
		sql = new StringBuffer().append("select * from ").append(table2SQL(table)).append(" limit ").append(begin).append(",").append(Integer.MAX_VALUE).toString();
		// Integer.MIN_VALUE让MySQL驱动逐行流式读取结果
		statement.setFetchSize(Integer.MIN_VALUE);
		return statement.executeQuery(dealWithSqlCharSet(sql, dsConnection));
	}
	
	/**
     * 分页限定查询所用的Statement
     * 
     * @param conn
     * @return
     * @throws SQLException 
     */
	public Statement createLimitUseStatement(Connection conn) throws SQLException {
		// Row streaming with fetch size Integer.MIN_VALUE, set in createLimitResultSet, needs a
		// forward-only, read-only statement in the MySQL JDBC driver.
		return conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * 分页限定后的SQL
	 * 
	 * @param sql
	 * @param columnNames
	 * @param begin
	 * @return
	 */
	public String createLimitSQL(String sql, String[] columnNames, long begin){
		// If the query already contains "limit", it is wrapped as a derived table aliased t, so
		// that a second limit clause is never appended to it. The check ignores case and
		// matches "limit" anywhere, including inside names.
		if(sql.toLowerCase(Locale.ENGLISH).indexOf("limit") != -1) {
			// Example: "select * from a limit 5" with begin 10 gives "select * from (select * from
			// a limit 5) t limit 10,2147483647".
			return new StringBuffer().append("select * from (").append(sql).append(") t").append(" limit ").append(begin).append(",").append(Integer.MAX_VALUE).toString();
		} else {
			// Example: "select * from a" with begin 10 gives "select * from a limit
			// 10,2147483647".
			return new StringBuffer().append(sql).append(" limit ").append(begin).append(",").append(Integer.MAX_VALUE).toString();
		}
	}
	
	
	/**
     * 根据SQL语句和第几行得到新的sql语句
     * 
     * @param sql 原sql
     * @param row 第几条记录
     * @return 新的sql语句
     * mysql查询第row行的sql,select * from (原sql) as newTab limit (row -1 ) , 1
     */
	public String getSpecificRowSql(String sql, int row) {
		// row is 1-based and must be at least 1 for a valid offset. Row 3 gives "... as newTab
		// limit 2 , 1".
		StringBuffer newSql = new StringBuffer();
		newSql
		 .append("select * from (")
		 .append(sql)
		 .append(") as newTab")
		 .append(" limit ").append(row - 1)
		 .append(" , ").append(1);
		return newSql.toString();
	}
	
	/**
	 * 年类型判断结果缓存的key：连接url、用户、表和列
	 */
	private class YearDataCacheKey {
		private String url = null;
		private String user = null;
		private Table table = null;
		private String columnName = null;

		/**
		 * If the metadata lookup fails, url and user keep null and the error is only logged.
		 */
		public YearDataCacheKey(Connection conn, Table table, String columnName) {
			try {
				this.url = conn.getMetaData().getURL();
				this.user = conn.getMetaData().getUserName();
			} catch (SQLException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			this.table = table;
			this.columnName = columnName;
		}

		public int hashCode() {

			int result = 0;
			// Computes ((url*37 + user)*37 + table)*37 + column over the field hash codes,
			// wrapping on int overflow.
			result = result * DEFAULT_HASH_VALUE + url.hashCode();
			result = result * DEFAULT_HASH_VALUE + user.hashCode();
			result = result * DEFAULT_HASH_VALUE + table.hashCode();
			result = result * DEFAULT_HASH_VALUE + columnName.hashCode();
			return result;
		}

		public boolean equals(Object obj) {
			// Table equality depends on Table.equals.
			if (!(obj instanceof YearDataCacheKey))
				return false;

			YearDataCacheKey another = (YearDataCacheKey) obj;
			return (ComparatorUtils.equals(url, another.url) && ComparatorUtils.equals(user, another.user) && ComparatorUtils.equals(table, another.table) && ComparatorUtils
					.equals(columnName, another.columnName));
		}
	}

}
