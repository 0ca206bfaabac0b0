/*
 * Declares what a working environment must offer to the code that uses it. It covers browsing,
 * renaming and deleting template files, checking privileges, and inspecting database connections,
 * schemas, columns and stored procedures, along with previewing table data and procedure results.
 * It holds no state apart from the WAR_SUFFIX constant.
 */
package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.stable.EnvProvider;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every implementation must also be an EnvProvider, readable from and writable to XML, and
 * Cloneable, so an environment can be loaded, saved and copied through those interfaces.
 */
public interface Env extends EnvProvider, XMLReadable, XMLWriter, Cloneable {
	/*
	 * war包后缀
	 */
	public final static String WAR_SUFFIX = ".war";

	/**
	 * 列出模板文件
	 * 
	 * @param currentPath
	 *            当前路径
	 * @return 节点数组 file node array
	 * @throws Exception
	 *             异常
	 */
	public FileNode[] listFile(String currentPath) throws Exception;

	public FileNode[] listReportPathFile(String currentPath) throws Exception;

	public FileNode[] listCpt(String currentPath) throws Exception;

	public FileNode[] listCpt(String currentPath, boolean isReport)
			throws Exception;

	/**
	 * Declared to throw Exception, so a caller must handle a failed check either as a false result
	 * or as a thrown exception.
	 */
	public boolean testConnection(Connection connection) throws Exception;

	public String[] getTableSchema(Connection connection) throws Exception;

	public TableProcedure[] getTableProcedure(Connection connection,
			String tableSchema, String tableName) throws Exception;

	public List getProcedures(Connection connection, String[] typeName,
			boolean isTableSchema) throws Exception;

	public Parameter[] getTableDataParameters(TableData tableData)
			throws Exception;

	public Parameter[] getStoreProcedureParameters(StoreProcedure storeProcedure)
			throws Exception;

	public EmbeddedTableData previewTableData(TableData tableData,
			Map varsParameters, int rowCount) throws Exception;

	public String[] getColumns(String connectionName, String tableSchema,
			String tablePattern) throws Exception;

	public String getProcedureText(String schemaName, String procedureName)
			throws Exception;

	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(
			String connectionName, String schemaName, String procedureName)
			throws Exception;

	/**
	 * Unlike the other data methods it declares no checked exception, so implementations must deal
	 * with procedure failures themselves instead of throwing them to the caller.
	 */
	public ProcedureDataModel[] previewProcedureDataModel(
			StoreProcedure storeProcedure, Map varsParameters, int rowCount);

	public boolean isOracle(Connection connection) throws Exception;

	public String[] getSupportedTypes();
	
	public boolean isSupportLocalFileOperate();

	/**
	 * 获取所有角色，进行角色映射时展现
	 * 
	 * @param isLogin
	 *            是否在登录页面使用
	 * @return 角色列表
	 */
	public ArrayList getAllRole4Privilege(boolean isLogin);

	public void removeNoPrivilegeConnection();

    /**
     * Takes a path and answers yes or no; like the role and connection methods near it, it
     * declares no checked exception.
     */
    public boolean hasFileFolderAllowcation(String path);

	/**
	 * Deletes a file or folder (with its content) of the environment.
	 */
	public boolean deleteFile(String filePath) throws Exception;

	/**
	 * Renames (moves) a file or folder of the environment.
	 */
	public boolean renameFile(String oldPath, String newPath) throws Exception;

}
