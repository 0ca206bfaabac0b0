/*
 * Wraps SAP JCo calls used to browse SAP functions and to read function and table data. Each
 * public entry resolves a named datasource to a destination and fetches its repository. It then
 * builds a function from a template, fills import or table parameters, executes it, and copies
 * result rows or metadata into lists or arrays. The Object-typed helpers cast to JCo runtime
 * classes, so each must receive what the previous helper returned, in the order connection,
 * repository, template, function, parameter list. Most flows clear the repository cache in a
 * finally block, and the wrappers that catch exceptions log them and return null.
 */
package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.rt.AbapFunction;
import com.sap.conn.jco.rt.AbapFunctionTemplate;
import com.sap.conn.jco.rt.AbapRepository;
import com.sap.conn.jco.rt.AbstractMetaData;
import com.sap.conn.jco.rt.DefaultParameterList;
import com.sap.conn.jco.rt.DefaultTable;
import com.sap.conn.jco.rt.RfcDestination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * jdk 5时使用的SAP工具类
 */
public class SAPUtilsJDK5 {
    //数据库字段类型到java类型的映射
    private static final Map TYPEMAP = new HashMap() {
        {
            // Keys are the type names returned by getTypeAsString and values are the Java type
            // names shown for them; a type with no key is reported as "INVALID" by both callers.
            put("CHAR", "String");
            put("BYTE", "byte[]");
            put("INT", "Integer");
            put("INT1", "Integer");
            put("INT2", "Integer");
            put("FLOAT", "Double");
            put("BCD", "BigDecimal");
            put("DATE", "Date");
            put("NUM", "String");
            put("STRING", "String");
            put("XSTRING", "byte[]");
            put("DECF16", "Double");
            put("DECF34", "Double");
            put("TIME", "Date");
        }
    };

    /**
     * Casts the datasource to SAPDatabaseConnection, so a datasource of another kind fails with
     * ClassCastException. The result is later cast to RfcDestination by getRepository and to
     * JCoDestination by executeFunction.
     */
    public static Object getConnection(String ds) throws Exception {
        return ((SAPDatabaseConnection)DatasourceManager.getInstance().getConnection(ds)).getConnection();
    }
    
	/**
	 * conn must be the RfcDestination returned by getConnection.
	 */
	public static Object getRepository(Object conn) throws Exception {
		return ((RfcDestination)conn).getRepository();
	}
	
	/**
	 * Returns the template that getFunction turns into a function instance; fname is passed
	 * through unchanged.
	 */
	public static Object getFunctionTemplate(Object obj,String fname) throws Exception {
		return ((AbapRepository)obj).getFunctionTemplate(fname);
	}
	
	/**
	 * Parameter lists read from the returned function belong to this instance, so values must be
	 * set on them before executeFunction runs it.
	 */
	public static Object getFunction(Object obj) throws Exception {
		return ((AbapFunctionTemplate)obj).getFunction();
	}
	
	/**
	 * Callers such as getBapiInput4DifferentJDK treat a null result as a function without import
	 * parameters.
	 */
	public static Object getImportParameterList(Object obj) throws Exception {
		return ((AbapFunction)obj).getImportParameterList();
	}
	
	public static Object getTableParameterList(Object obj) throws Exception {
		return((AbapFunction)obj).getTableParameterList();
	}
	
	/**
	 * Exceptions from execute are passed on to the caller, so a failed call is not read as an
	 * empty result.
	 */
	public static void executeFunction(Object function,Object destination) throws Exception {
		try {
			((JCoFunction)function).execute((JCoDestination)destination);
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Only the repository cache is cleared. connection is not used, and the destination is not closed
	 * here.
	 */
	public static void quitConnection(Object connection,Object repository) throws Exception{
		((JCoRepository)repository).clear();
	}

    /**
     * Get bapi input for given function name.
     * 
     * @param functionName
     *            <code>String</code> the given function name
     * @return <code>SAPInput</code> input for the given function name.
     * @throws Exception 
     */
    
    private static SAPInput[] getBapiInput4DifferentJDK(String selectedDB, String functionName) throws Exception {
        // Both lookups sit outside the try, so a failure here throws before any cache clearing is
        // attempted.
        Object connection = SAPUtilsJDK5.getConnection(selectedDB);
        Object repository = SAPUtilsJDK5.getRepository(connection);

        try {
            DefaultParameterList dpl;
            Object function = SAPUtilsJDK5.getFunction(SAPUtilsJDK5.getFunctionTemplate(repository, functionName));
            // A function with no import list skips the loop and falls through to the empty array
            // returned at the end.
            if ((dpl = (DefaultParameterList) SAPUtilsJDK5.getImportParameterList(function)) != null) {
                int fieldCount = dpl.getFieldCount();
                List<SAPInput> list = new ArrayList<SAPInput>(fieldCount);
                for (int j = 0; j < fieldCount; j++) {
                    SAPInput sapInput = new SAPInput();

                    // No is 1-based while CorresPara uses the 0-based index. For example, the
                    // third field gets No "3" and CorresPara "saparam2".
                    sapInput.setNo(Integer.toString(j + 1));
                    String name = dpl.getMetaData().getName(j);
                    String type = dpl.getMetaData().getTypeAsString(j);
                    sapInput.setParaName(name);
                    sapInput.setType(type);
                    sapInput.setReturnName("");
                    // For example, type "BCD" maps to "BigDecimal", and a type missing from
                    // TYPEMAP gives "INVALID".
                    String dataType = (String) TYPEMAP.get(type);
                    sapInput.setDataType(dataType == null ? "INVALID" : dataType);
                    sapInput.setCorresPara("saparam" + j);//将action和表单中的参数对应
                    list.add(sapInput);
                }
                return list.toArray(new SAPInput[list.size()]);
            }
        } finally {
            // Runs on both the normal return and an exception, so the repository cache is cleared
            // either way.
            SAPUtilsJDK5.quitConnection(connection, repository);
        }

        return new SAPInput[0];
    }
    		
    /**
     * Returns null when any step throws, which callers can tell apart from the empty array
     * returned for a function without import parameters.
     */
    public static SAPInput[] getBapiInput(String selectedDB, String functionName) {
    	try{
    		return SAPUtilsJDK5.getBapiInput4DifferentJDK(selectedDB, functionName);
    	}catch(Exception e){
    		FRLogger.getLogger().error(e.getMessage(),e);//log,message结合起来才是有用的信息
    		return null;
    	}
    }
    
	/**
	 * Returns null on any failure after logging, including a null keyword.
	 */
	public static SAPFunction[] searchFunction(String keyword, String selectedDB) {
		try{
			return SAPUtilsJDK5.searchFunction4DifferentJDK(keyword, selectedDB);
		}catch(Exception e){
			FRLogger.getLogger().error(e.getMessage(),e);
			return null;
		}
	}

	private static SAPFunction[] searchFunction4DifferentJDK(String keyword, String selectedDB) throws Exception {
		Object connection = SAPUtilsJDK5.getConnection(selectedDB);
		Object repository = SAPUtilsJDK5.getRepository(connection);
		try {
			Object function = SAPUtilsJDK5.getFunction(SAPUtilsJDK5.getFunctionTemplate(repository, "RFC_FUNCTION_SEARCH"));
			DefaultParameterList inputParams;
			DefaultParameterList tableParams;
			// The keyword is uppercased, trimmed and wrapped in asterisks, so " mat " becomes
			// "*MAT*". A null keyword throws NullPointerException here.
			String keywordLike = "*" + keyword.toUpperCase().trim() + "*";
			inputParams = (DefaultParameterList) SAPUtilsJDK5.getImportParameterList(function);
			tableParams = (DefaultParameterList) SAPUtilsJDK5.getTableParameterList(function);
			inputParams.setValue("FUNCNAME", keywordLike);
			// The table handle is taken before execution and read afterwards, relying on execute
			// to fill this same object.
			DefaultTable table = tableParams.getTable("FUNCTIONS");
			SAPUtilsJDK5.executeFunction(function, connection);
			int tableSize = 0;
			// A null table gives a size of zero, so getFunctionsValue returns an empty array.
			if (table != null) {
				tableSize = table.getNumRows();
			}
			return SAPUtilsJDK5.getFunctionsValue(tableSize, table);
		}finally{
			SAPUtilsJDK5.quitConnection(connection, repository);
		}
	}

	/**
	 * Moves the table cursor with setRow for each index and numbers results from 1. Every field is
	 * converted with toString.
	 */
	private static SAPFunction[] getFunctionsValue(int tableSize,Object table) {
		SAPFunction[] sapFunctions = new SAPFunction[tableSize];

		for (int i = 0; i < tableSize; i++) {
			((DefaultTable)table).setRow(i);
			sapFunctions[i] = new SAPFunction();
			sapFunctions[i].setNO(String.valueOf(i + 1));
			sapFunctions[i].setName(((DefaultTable)table).getValue("FUNCNAME").toString());
			sapFunctions[i].setGroup(((DefaultTable)table).getValue("GROUPNAME").toString());
			sapFunctions[i].setApplication(((DefaultTable)table).getValue("APPL").toString());
			sapFunctions[i].setDescription(((DefaultTable)table).getValue("STEXT").toString());
		}

		return sapFunctions;
	}
    /**
     * Get bapi tables name for given function name.
     * 
     * @param functionName
     *            <code>String</code> function name.
     * @return <code>String</code> tables name list of the given function.
     * @throws Exception 
     */
    private static String[] getBapiTablesName4DifferentJDK(String selectedDB, String functionName) throws Exception {
        // Table parameter names come from metadata alone; the function is never executed in this
        // path.
        Object conn = SAPUtilsJDK5.getConnection(selectedDB);
        Object repository = SAPUtilsJDK5.getRepository(conn);
        DefaultParameterList dp;

        Object function = SAPUtilsJDK5.getFunction(SAPUtilsJDK5.getFunctionTemplate(repository, functionName));

        // A function with no table parameters yields an empty array.
        if ((dp = (DefaultParameterList) SAPUtilsJDK5.getTableParameterList(function)) != null) {
            int fieldCount = dp.getFieldCount();
            String[] tablesName = new String[fieldCount];

            for (int j = 0; j < fieldCount; j++) {
                tablesName[j] = dp.getMetaData().getName(j);
            }

            return tablesName;
        }

        return new String[0];
    }
    /**
	 * 根据BAPI名字查询表列名，BAPI参数为【公式】。
	 * selectedDB为连接名，functionName为BAPI名，tableName为表名
	 */
	public static SAPOutput[] getBapiTablesColumnNames(String selectedDB, String functionName, Map conditions, String tableName) {
		try{
			// A null table name returns null before any connection is made.
			if (tableName == null) {
				return null;
			}
			List colList = new ArrayList();
			// Passing null for columns and dataList collects only column metadata. The function is
			// still executed with the conditions because the columns are read from the result
			// table.
			SAPUtilsJDK5.getBapiTableData4DifferentJDK(selectedDB, functionName, conditions, tableName, null, colList, null);
			return (SAPOutput[])colList.toArray(new SAPOutput[0]);
		}catch(Exception e){
			FRLogger.getLogger().error(e.getMessage(),e);
			return null;
		}
	}

	/**
	 * Either output list may be null. sapOutputList receives one SAPOutput per column and dataList
	 * one Object[] per row, and columns must be non-null whenever dataList is, since rows are
	 * sized by its length.
	 */
	public static void getBapiTableData4DifferentJDK(String selectedDB, String functionName, Map conditions, String tableName, String[] columns,
			List sapOutputList, List dataList) throws Exception {
		Object conn = SAPUtilsJDK5.getConnection(selectedDB);
		Object repository = SAPUtilsJDK5.getRepository(conn);
		try {
			Object function = SAPUtilsJDK5.getFunction(SAPUtilsJDK5.getFunctionTemplate(repository, functionName));
			Object importParams = SAPUtilsJDK5.getImportParameterList(function);
			if (conditions != null) {
				SAPUtilsJDK5.setBapiInput(importParams, conditions);
			}
			DefaultParameterList tableParams = (DefaultParameterList) SAPUtilsJDK5.getTableParameterList(function);
			SAPUtilsJDK5.executeFunction(function, conn);
			DefaultTable table = tableParams.getTable(tableName);
			int tableSize = table.getNumRows();
			int columnCount = table.getFieldCount();
			// Names and types are parallel arrays indexed by column position in the result table.
			String[] tableColNames  = new String[columnCount];
			String[] tableColTypes = new String[columnCount];
			for (int i = 0; i < columnCount; i++) {
				AbstractMetaData meta = table.getMetaData();
				tableColNames [i] = meta.getName(i);
				tableColTypes[i] = meta.getTypeAsString(i);
			}
			if (dataList != null) {
				//获取保存BAPI的表的数据
				SAPUtilsJDK5.saveTableData(table, tableSize, columns, dataList);
			}
			if (sapOutputList != null) {
				//获取保存BAPI的表的列信息
				for (int i = 0; i < tableColNames.length; i++) {
					SAPOutput sapOutput = new SAPOutput();

					sapOutput.setNo(Integer.toString(i + 1));
					sapOutput.setColName(tableColNames[i]);
					sapOutput.setType(tableColTypes[i]);
					String type = (String) TYPEMAP.get(tableColTypes[i]);
					sapOutput.setDataType(type == null ? "INVALID" : type);
					sapOutputList.add(sapOutput);
				}
			}
		}finally {
			SAPUtilsJDK5.quitConnection(conn, repository);
    	}
	}

	/**
	 * Values are read by position, not by name, so columns only decides how many leading fields
	 * are copied. For example, a columns array of length 2 copies fields 0 and 1 of every row, and
	 * null values become "".
	 */
	private static void saveTableData(Object table, int tableSize, String[] columns, List dataList) throws Exception {
		for (int j = 0; j < tableSize; j++) {
			Object[] dataRow = new Object[columns.length];
			for (int k = 0; k < columns.length; k++) {
			    ((DefaultTable)table).setRow(j);
			    dataRow[k] = ((DefaultTable)table).getValue(k);
			    if (dataRow[k] == null) {
			        dataRow[k] = "";
			    }
			}
			dataList.add(dataRow);
		}
	}
    
    /**
     * Returns null on failure and an empty array when the function has no table parameters.
     */
    public static String[] getBapiTablesNameByCon(String selectedDB, String functionName) {
    	try{
    		return SAPUtilsJDK5.getBapiTablesName4DifferentJDK(selectedDB, functionName);
    	}catch(Exception e){
    		FRLogger.getLogger().error(e.getMessage(),e);
    		return null;
    	}
    }
    
    
    /**
     * 运行取数时，先给BAPI设置传入参数
     * 
     * @param dpl
     *            the import parameter list of the bapi
     * @param conditions
     *            parameter values by parameter name
     */
    private static void setBapiInput(Object dpl, Map conditions) throws Exception {
        // Exceptions are logged and swallowed, so the caller goes on to execute with whatever
        // parameters were set before the failure.
        try {
            if(dpl != null){
                int fieldCount = ((DefaultParameterList)dpl).getFieldCount();
                String[] paraNames = new String[fieldCount];

                // Names are collected first so each one can be looked up in conditions.
                for (int j = 0; j < fieldCount; j++) {
                    paraNames[j] = ((DefaultParameterList)dpl).getMetaData().getName(j);
                }

                for (int j = 0; j < fieldCount; j++) {
                    // Only fields whose names are keys in conditions are set; extra keys are
                    // ignored and unmatched fields keep their existing values.
                    if (conditions.containsKey(paraNames[j])) {
                        Object obj = conditions.get(paraNames[j]);
                        // A Formula is evaluated by a new Calculator from its string form and the
                        // result is set; any other value is passed as is.
                        if (obj instanceof Formula) {
                            obj = Calculator.createCalculator().eval(String.valueOf(obj));
                        }
                        ((DefaultParameterList)dpl).setValue(paraNames[j], obj);
                    }
                }
            }
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    
	/**
	 * 根据R/3表名查询内部表列名。
	 * selectedDB为连接名，tableName为表名
	 */
	public static String[] getTransparentTableColumnNames(String selectedDB, String tableName) {
		// Runs RFC_READ_TABLE with only QUERY_TABLE set and returns the first field of each FIELDS
		// row. Any exception is logged and the method returns null at the end.
		try {
			Object conn = SAPUtilsJDK5.getConnection(selectedDB);
			Object repository = SAPUtilsJDK5.getRepository(conn);
			Object function = SAPUtilsJDK5.getFunction(SAPUtilsJDK5.getFunctionTemplate(repository, "RFC_READ_TABLE"));
			DefaultParameterList fp = (DefaultParameterList) SAPUtilsJDK5.getImportParameterList(function);
			DefaultParameterList tp = (DefaultParameterList) SAPUtilsJDK5.getTableParameterList(function);
			// The FIELDS handle is taken before execution and read after it.
			DefaultTable fields = tp.getTable("FIELDS");
			fp.setValue("QUERY_TABLE", tableName);
			SAPUtilsJDK5.executeFunction(function, conn);
			int num = fields.getNumRows();
			String[] fieldname = new String[num];
			for (int i = 0; i < num; i++) {
				fields.setRow(i);
				fieldname[i] = fields.getString(0);
			}
			SAPUtilsJDK5.quitConnection(conn, repository);
			return fieldname;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 读Ｒ／３透明表数据。
	 * selectedDB为连接名，tableName为表名，whereClause为WHERE条件，fieldClause为表的字段数组
	 */
	public static void getTransparentTable(String selectedDB, String tableName, String[] whereClause, String[] fieldClause, List dataList) throws Exception {
		Object conn = SAPUtilsJDK5.getConnection(selectedDB);
		Object repository = SAPUtilsJDK5.getRepository(conn);
		try {
			Object function = SAPUtilsJDK5.getFunction(SAPUtilsJDK5.getFunctionTemplate(repository, "RFC_READ_TABLE"));
			// Sets QUERY_TABLE, a fixed ROWCOUNT and the DELIMITER that the row splitting below
			// depends on.
			SAPUtilsJDK5.setValueOfInput(SAPUtilsJDK5.getImportParameterList(function), tableName);
			DefaultParameterList tp = (DefaultParameterList) SAPUtilsJDK5.getTableParameterList(function);
			DefaultTable whereToTable = tp.getTable("OPTIONS");
			DefaultTable fieldToTable = tp.getTable("FIELDS");
			DefaultTable dataToTable = tp.getTable("DATA");
			// WHERE and field rows must be appended before execution; null arrays leave those
			// tables untouched.
			SAPUtilsJDK5.setClauses(whereToTable, fieldToTable, dataToTable, whereClause, fieldClause);
			// After execution, the two-argument saveTableData overload splits each DATA row on
			// "|".
			SAPUtilsJDK5.executeFunction(function, conn);
			//获取保存BAPI的表的数据
			SAPUtilsJDK5.saveTableData(dataToTable, dataList);
		} finally {
			SAPUtilsJDK5.quitConnection(conn, repository);
    	}
	}

	/**
	 * The DELIMITER "|" must match the separator addRow searches for; changing one requires
	 * changing the other.
	 */
	private static void setValueOfInput(Object dpl, String tableName) throws Exception {
		((DefaultParameterList)dpl).setValue("QUERY_TABLE", tableName);
		((DefaultParameterList)dpl).setValue("ROWCOUNT", "100000000");
		((DefaultParameterList)dpl).setValue("DELIMITER", "|");//分隔符
	}

	/**
	 * Each whereClause string becomes the TEXT of one new OPTIONS row, and each fieldClause string
	 * the FIELDNAME of one new FIELDS row. DATA is cleared only when fieldClause is given.
	 */
	private static void setClauses(Object where, Object field, Object data, String[] whereClause, String[] fieldClause) throws Exception {
		if(whereClause != null){
			for (int j = 0; j < whereClause.length; j++) {
				((DefaultTable)where).appendRow();
				((DefaultTable)where).setValue("TEXT", whereClause[j]);
			}
		}
		if(fieldClause != null){
			((DefaultTable)data).clear();//清空数据表
			for (int k = 0; k < fieldClause.length; k++) {
				((DefaultTable)field).appendRow();
				((DefaultTable)field).setValue("FIELDNAME", fieldClause[k]);
			}
		}
	}
	
	/**
	 * Takes the first field of each DATA row as one string, splits it from position 0 with addRow,
	 * and adds one String[] per row. The do-while relies on the cursor being on the first row, and
	 * an empty table is skipped by the row count check.
	 */
	public static void saveTableData(Object data, List dataList) throws Exception {
		List tempList = new ArrayList();
		if(((DefaultTable)data).getNumRows() >  0){
			do {
				addRow(0,((DefaultTable)data).getRecordFieldIterator().nextRecordField().getString(), tempList);
				dataList.add(tempList.toArray(new String[0]));
				tempList.clear();
			} while (((DefaultTable)data).nextRow());
		}
	}

	/**
	 * Cuts row at each "|" from begin and trims every cell. For example, "A | B|C" from 0 gives
	 * "A", "B", "C", with the rest after the last delimiter becoming the final cell. A delimiter
	 * found at position 0 also ends the loop after adding one empty cell.
	 */
	private static void addRow(int begin, String row, List tempList) {
		while(true){//每处理一行
			int index =  row.indexOf("|",begin);//取分隔符
			String cell = null;
			if(index <0 ){//没有分隔符就把行余下的作为一个单元格
				cell = row.substring(begin);
			} else {
				cell = row.substring(begin,index); //取出一个单元
				begin = index+1;
			}
			tempList.add(cell.trim());
			if(index <= 0){
				break;
			}
		}
	}

	/**
	 * 通过EXTRACT_TABLE_DATA读取表数据。
	 * @param selectedDB
	 * @param fieldClause
	 * @param tableClause
	 * @param whereClause
	 * @param dataList
	 */
	public static void extractTableData(String selectedDB, String[] fieldClause
											, String[] tableClause, String[] whereClause, List dataList) throws Exception {
		// Fills the FROMCLAUSE, FIELDS and optional WHERECLAUSE tables, executes
		// EXTRACT_TABLE_DATA, then splits each DATA row into dataList.
		Object conn = SAPUtilsJDK5.getConnection(selectedDB);
		Object repository = SAPUtilsJDK5.getRepository(conn);
		try {
			Object function = SAPUtilsJDK5.getFunction(SAPUtilsJDK5.getFunctionTemplate(repository, "EXTRACT_TABLE_DATA"));
			Object tp = SAPUtilsJDK5.getTableParameterList(function);
			SAPUtilsJDK5.populateTable(tp, "FROMCLAUSE", tableClause);
			SAPUtilsJDK5.populateTable(tp, "FIELDS", fieldClause);//填表
			// WHERECLAUSE is filled only when non-null and non-empty; the other two tables are
			// always filled.
			if(whereClause != null && whereClause.length > 0){//只需要在需要时填写
				SAPUtilsJDK5.populateTable(tp, "WHERECLAUSE", whereClause);
			}
			SAPUtilsJDK5.executeFunction(function, conn);
			Object dataToTable = ((DefaultParameterList)tp).getTable("DATA");
			//获取保存BAPI的表的数据
			SAPUtilsJDK5.saveDataForV6(dataToTable ,dataList);
		} finally {
			SAPUtilsJDK5.quitConnection(conn, repository);
    	}
	}

	/**
	 * Appends one row per array element, then writes tableArray[j] into field 0 of the current
	 * row, advancing with nextRow until it returns false. A null or empty array throws inside the
	 * try, and the exception is logged and swallowed.
	 */
	private static void populateTable(Object tp,String tableName, String[] tableArray) throws Exception {
		int j = 0;//表行索引
		try {
			DefaultTable table = ((DefaultParameterList)tp).getTable(tableName);
			table.appendRows(tableArray.length);
			while(true){//每处理一行
				table.setValue(0,tableArray[j]);
				if(!table.nextRow()){
					break;
				}
				j++;
			}
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
	}
	
	/**
	 * Works like the two-argument saveTableData, but addRow starts at index 1 and skips each row's
	 * first character. For example, "|A|B" gives "A" and "B".
	 */
	private static void saveDataForV6(Object data, List dataList) throws Exception {
		List tempList = new ArrayList();
		String row = "";
		if(((DefaultTable)data).getNumRows() >  0){
			do {
				row = ((DefaultTable)data).getRecordFieldIterator().nextRecordField().getString();
				SAPUtilsJDK5.addRow(1,row, tempList);
				dataList.add(tempList.toArray(new String[0]));
				tempList.clear();
			} while (((DefaultTable)data).nextRow());
		}
	}
}
