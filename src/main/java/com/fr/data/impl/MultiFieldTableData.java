/*
 * Exposes the stored value of a multi-field parameter as a table. A data model queries the
 * platform database for the parameter's column in a table whose name is built from its upper-cased
 * process name, and can narrow the query to one row by an auto-increment column and id. The first
 * cell of the result is parsed as a JSON array. Each array element becomes a row, and each field
 * name of the parameter becomes a string column. The table declares no parameters, and its XML
 * read and write do nothing.
 */
package com.fr.data.impl;

import com.fr.base.ConfigManager;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * @Description 多字段表单参数
 */
public class MultiFieldTableData implements TableData {
	/**
	 * The parameter's name is the selected column, its process name picks the table, and its field
	 * names become the model's columns.
	 */
	private MultiFieldParameter multiPara;
	/**
	 * A value of -1 turns off row filtering, as does a null autoIncParaName; both must be set for
	 * a where clause.
	 */
	private int id;
	private String autoIncParaName;
	
	public MultiFieldTableData(MultiFieldParameter para) {
		// Passing null and -1 builds a query with no where clause.
		this(para, null, -1);
	}
	
	public MultiFieldTableData(MultiFieldParameter para, String autoIncParaName, int id) {
		multiPara = para;
		this.autoIncParaName = autoIncParaName;
		this.id = id;
	}
	
	/* (non-Javadoc)
	 * @see com.fr.base.TableData#createDataModel(com.fr.script.Calculator)
	 */
	public DataModel createDataModel(Calculator cal) {
		// Each call returns a new model that computes its connection and SQL from this object's
		// current fields; the calculator is not used.
		return new MultiFieldDataModel();
	}

	/* (non-Javadoc)
	 * @see com.fr.base.TableData#createDataModel(com.fr.script.Calculator, java.lang.String)
	 */
	public DataModel createDataModel(Calculator cal, String sheetName) {
		// The sheet name is ignored; every sheet gets the same model.
		return createDataModel(cal);
	}
	
	public DataModel createDataModel(Calculator cal, int sheetIndex) {
		return createDataModel(cal);
	}

	public Parameter[] getParameters(Calculator cal) {
		return new Parameter[0];
	}

	public void readXML(XMLableReader reader) {

	}

	public void writeXML(XMLPrintWriter writer) {

	}

	public Object clone() throws CloneNotSupportedException {
		MultiFieldTableData mftd = (MultiFieldTableData)super.clone();
		// The parameter is cloned so a change to the copy's parameter does not reach the original;
		// autoIncParaName and id are carried over by super.clone.
		mftd.multiPara = (MultiFieldParameter)multiPara.clone();
		return mftd;
	}
	
	/**
	 * 初始化平台数据库
	 */
	private static class PlatformDB4MultiFieldData {
		/**
		 * Static, so every table of this kind shares one connection, which stays null until the
		 * first getDB call.
		 */
		private static JDBCDatabaseConnection db = null;
		
		public static JDBCDatabaseConnection getDB() {
			// Only the refresh is synchronized; the lookup runs on the first call and again
			// whenever db is still null.
			if (db == null) {
				refreshDB();
			}
			
			return db;
		}
		
		private static synchronized void refreshDB() {
			// The configured platform connection is preferred; the embedded HSQL database is the
			// fallback when none is configured.
			db = ConfigManager.getInstance().getPlatformConnection();
			if (db == null) {
				db = DBUtils.getEmbeddedDB("finedb", DBUtils.EMBEDDED_HSQL);
			}

		}
		
	}
	
	private Connection createConnection() {
	    return PlatformDB4MultiFieldData.getDB();
	}
	
	private String createSqlString() {
	    // Example: name "f", process name "order", autoIncParaName "rid" and id 5 give "select f
	    // from FR_T_ORDER where rid=5"; with id -1 the where part is dropped.
	    return "select " + multiPara.getName() + " from FR_T_" + multiPara.getProcessName().toUpperCase() + 
	    	((autoIncParaName != null && id != -1)? 
	    		(" where " + autoIncParaName + "=" + id) 
	    		: "");
	}
	
	private class MultiFieldDataModel extends AbstractDBDataModel {
		private JSONArray ja;
		private String[] names;
		
		public MultiFieldDataModel() {
			super(createConnection(), createSqlString());
		}

		protected void initRowValueStatus() {
			names = (String[])multiPara.getAllFiledName().toArray(new String[0]);
			try {
				// Only the first column of the first result row is read. Newlines become "<br/>"
				// before parsing, so string values carry that markup in place of line breaks. If
				// there is no row, ja stays null and getRowCount reports 0.
				if (resultSet.next()) {
					String str = resultSet.getString(1);
					ja = new JSONArray(str.replaceAll("\n", "<br/>"));
				}
			} catch (Exception e) {
				// Any failure, including a null cell or text that is not a JSON array, leaves an
				// empty array and therefore zero rows.
				ja = new JSONArray();
			}
			
			// 构造列信息
			int len = names.length;
			columnInformations = new ColumnInformation[len];
            for (int i = 0; i < len; i++) {
                // Every column is declared as String with type code 1 and width 255, whatever the
                // JSON holds.
                columnInformations[i] = new ColumnInformation(names[i], 1, "String", 255);
            }
		}

		public int getRowCount() throws TableDataException {
			// ja is only filled during initialisation, so init() from the base class runs before
			// ja is read.
			init();
			return ja == null ? 0 : ja.length();
		}

		public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
			if (hasRow(rowIndex)) {
				try {
					// Example: with ja = [{"a":"1"}], row 0 in column "a" gives "1"; column "b"
					// makes getString throw, so the result is null.
					JSONObject jsono = (JSONObject)ja.get(rowIndex);
					return jsono.getString(columnInformations[columnIndex].getColumnName());
				} catch (JSONException e) {
					return null;
				}
			} else {
				return null;
			}
		}
	}
}
