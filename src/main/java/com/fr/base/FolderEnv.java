package com.fr.base;

import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.file.XMLFileManager;
import com.fr.file.filetree.FileNode;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The environment over a folder (the webapp's WEB-INF at run time): templates under reportlets/,
 * settings files under resources/, and the data connections of datasource.xml.
 */
public class FolderEnv implements Env {

    public static final String REPORTLETS = "reportlets";
    public static final String RESOURCES = "resources";

    private String path;

    public FolderEnv() {
    }

    /**
     * @param path the folder
     */
    public FolderEnv(String path) {
        // Made absolute once here. readXML stores the path as written.
        this.path = new File(path).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public String getWebReportPath() {
        // null when the folder is a file-system root.
        return new File(path).getParent();
    }

    /**
     * A folder that can't be written (e.g. an unpacked read-only war) counts as packed.
     */
    public boolean isPackDeploy() {
        return !new File(path).canWrite();
    }

    /**
     * The file of a path relative to the folder; a path that leaves the folder is refused.
     */
    private File file(String relative) throws Exception {
        // Canonical paths resolve ".." and symbolic links before the check.
        File root = new File(path).getCanonicalFile();
        File f = new File(root, relative == null ? "" : relative).getCanonicalFile();
        // The separator is appended so that a sibling such as "/env2" does not pass as being
        // inside "/env".
        if (!f.getPath().equals(root.getPath()) && !f.getPath().startsWith(root.getPath() + File.separator)) {
            throw new SecurityException("Path outside the environment: " + relative);
        }
        return f;
    }

    private static String join(String folder, String name) {
        // A null or empty folder means the name is taken relative to the environment root.
        if (folder == null || folder.length() == 0) {
            return name;
        }
        return folder.endsWith("/") || folder.endsWith("\\") ? folder + name : folder + "/" + name;
    }

    public InputStream readBean(String name, String folder) throws Exception {
        File f = file(join(folder, name));
        // null for a missing file or a folder, not an exception.
        return f.isFile() ? new FileInputStream(f) : null;
    }

    public OutputStream writeBean(String name, String folder) throws Exception {
        File f = file(join(folder, name));
        // Missing parent folders are created. An existing file is truncated.
        f.getParentFile().mkdirs();
        return new FileOutputStream(f);
    }

    /**
     * Writes the manager's XML whole into resources/ under its fileName(), its root stamped with
     * the current xmlVersion as the shipped files are (a file without one is read as an old one).
     */
    public boolean writeResource(XMLFileManager mgr) throws Exception {
        if (mgr == null) {
            return false;
        }
        // The whole XML is built in memory first, so a failure in writeXML throws before the
        // existing file is opened and truncated.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(bytes).rootAttr(XMLVersion.XMLVERSION_ATTR, String.valueOf(XMLVersion.current_version));
        mgr.writeXML(writer);
        writer.flush();
        writer.close();
        OutputStream out = writeBean(mgr.fileName(), RESOURCES);
        try {
            out.write(bytes.toByteArray());
        } finally {
            out.close();
        }
        return true;
    }

    public boolean createFile(String filePath) throws Exception {
        File f = file(filePath);
        f.getParentFile().mkdirs();
        return f.createNewFile();
    }

    public boolean createFolder(String folderPath) throws Exception {
        File f = file(folderPath);
        return f.mkdirs() || f.isDirectory();
    }

    public boolean deleteFile(String filePath) throws Exception {
        File f = file(filePath);
        // The environment root itself is never deleted.
        return !f.equals(new File(path).getCanonicalFile()) && delete(f);
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            // Children are deleted first because File.delete() fails on a non-empty folder. The
            // result reports only whether the top entry went.
            delete(children[i]);
        }
        return f.delete();
    }

    public boolean renameFile(String oldPath, String newPath) throws Exception {
        File to = file(newPath);
        // An existing target is never overwritten.
        return !to.exists() && file(oldPath).renameTo(to);
    }

    public boolean isTemplateExist(String reportPath) throws Exception {
        return reportPath != null && file(join(REPORTLETS, reportPath)).isFile();
    }

    /**
     * The files and folders in a folder of the environment, folders first, by name.
     */
    public FileNode[] listFile(String currentPath) throws Exception {
        File[] files = file(currentPath).listFiles();
        // A missing path or a plain file lists as empty.
        if (files == null) {
            return new FileNode[0];
        }
        Arrays.sort(files, new java.util.Comparator() {
            public int compare(Object o1, Object o2) {
                File f1 = (File) o1;
                File f2 = (File) o2;
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareTo(f2.getName());
            }
        });
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            // Paths are relative to the environment, not absolute.
            nodes[i] = new FileNode(join(currentPath, files[i].getName()), files[i].isDirectory());
        }
        return nodes;
    }

    /**
     * Lists a folder given relative to reportlets/.
     */
    public FileNode[] listReportPathFile(String currentPath) throws Exception {
        return listFile(join(REPORTLETS, currentPath == null ? "" : currentPath));
    }

    public FileNode[] listCpt(String currentPath) throws Exception {
        return listCpt(currentPath, false);
    }

    /**
     * The templates in a folder and its sub folders: report templates (.cpt), and with isReport
     * false form templates (.frm) too.
     */
    public FileNode[] listCpt(String currentPath, boolean isReport) throws Exception {
        List list = new ArrayList();
        addTemplates(currentPath, isReport, list);
        return (FileNode[]) list.toArray(new FileNode[list.size()]);
    }

    private void addTemplates(String folder, boolean isReport, List list) throws Exception {
        FileNode[] nodes = listFile(folder);
        for (int i = 0; i < nodes.length; i++) {
            // The extension test ignores case.
            String name = nodes[i].getName().toLowerCase();
            if (nodes[i].isDirectory()) {
                addTemplates(nodes[i].getEnvPath(), isReport, list);
            } else if (name.endsWith(".cpt") || (!isReport && name.endsWith(".frm"))) {
                list.add(nodes[i]);
            }
        }
    }

    public boolean testConnection(Connection connection) throws Exception {
        // A failure is logged and reported as false, never thrown.
        try {
            connection.testConnection();
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public String[] getTableSchema(Connection connection) throws Exception {
        java.sql.Connection conn = connection.createConnection();
        try {
            ResultSet rs = conn.getMetaData().getSchemas();
            List list = new ArrayList();
            while (rs.next()) {
                list.add(rs.getString(1));
            }
            rs.close();
            return (String[]) list.toArray(new String[list.size()]);
        } finally {
            // Closed even when reading the metadata fails.
            conn.close();
        }
    }

    public TableProcedure[] getTableProcedure(Connection connection, String tableSchema, String tableName) throws Exception {
        java.sql.Connection conn = connection.createConnection();
        try {
            List list = readTables(conn.getMetaData(), tableSchema, tableName, null);
            return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
        } finally {
            conn.close();
        }
    }

    private static List readTables(DatabaseMetaData meta, String schema, String name, String[] types) throws Exception {
        List list = new ArrayList();
        // A null name matches every table. With null types, JDBC returns every type.
        ResultSet rs = meta.getTables(null, schema, name == null ? "%" : name, types);
        while (rs.next()) {
            list.add(new TableProcedure(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE")));
        }
        rs.close();
        return list;
    }

    /**
     * The tables of the given types ("TABLE", "VIEW"...; "PROCEDURE" for procedures): one
     * TableProcedure[] per schema when isTableSchema, else one array of all.
     */
    public List getProcedures(Connection connection, String[] typeName, boolean isTableSchema) throws Exception {
        java.sql.Connection conn = connection.createConnection();
        try {
            DatabaseMetaData meta = conn.getMetaData();
            List all = new ArrayList();
            // When "PROCEDURE" is among the types, only procedures are listed and the other types
            // are ignored.
            if (typeName != null && Arrays.asList(typeName).contains("PROCEDURE")) {
                ResultSet rs = meta.getProcedures(null, null, "%");
                while (rs.next()) {
                    all.add(new TableProcedure(rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME"), "PROCEDURE"));
                }
                rs.close();
            } else {
                all = readTables(meta, null, null, typeName);
            }
            List result = new ArrayList();
            if (!isTableSchema) {
                result.add(all.toArray(new TableProcedure[all.size()]));
                return result;
            }
            // Schemas stay in the order they were first met. A null schema forms a group of its
            // own.
            Map bySchema = new java.util.LinkedHashMap();
            for (int i = 0; i < all.size(); i++) {
                TableProcedure tp = (TableProcedure) all.get(i);
                List one = (List) bySchema.get(tp.getSchema());
                if (one == null) {
                    bySchema.put(tp.getSchema(), one = new ArrayList());
                }
                one.add(tp);
            }
            for (java.util.Iterator it = bySchema.values().iterator(); it.hasNext(); ) {
                List one = (List) it.next();
                result.add(one.toArray(new TableProcedure[one.size()]));
            }
            return result;
        } finally {
            conn.close();
        }
    }

    public Parameter[] getTableDataParameters(TableData tableData) throws Exception {
        return Parameter.providers2Parameter(tableData.getParameters(Calculator.createCalculator()));
    }

    public Parameter[] getStoreProcedureParameters(StoreProcedure storeProcedure) throws Exception {
        return storeProcedure.getParameters(Calculator.createCalculator());
    }

    private static Calculator calculator(Map varsParameters) {
        Calculator calculator = Calculator.createCalculator();
        if (varsParameters != null) {
            // The given variables are pushed as a name space over the calculator, so parameters
            // can resolve them.
            calculator.pushNameSpace(ParameterMapNameSpace.create(varsParameters));
        }
        return calculator;
    }

    public EmbeddedTableData previewTableData(TableData tableData, Map varsParameters, int rowCount) throws Exception {
        return EmbeddedTableData.embedify(tableData, calculator(varsParameters), rowCount);
    }

    public String[] getColumns(String connectionName, String tableSchema, String tablePattern) throws Exception {
        java.sql.Connection conn = databaseConnection(connectionName).createConnection();
        try {
            ResultSet rs = conn.getMetaData().getColumns(null, tableSchema, tablePattern, "%");
            List list = new ArrayList();
            while (rs.next()) {
                list.add(rs.getString("COLUMN_NAME"));
            }
            rs.close();
            return (String[]) list.toArray(new String[list.size()]);
        } finally {
            conn.close();
        }
    }

    private static Connection databaseConnection(String connectionName) {
        // Looked up by name in datasource.xml. An unknown name fails fast rather than yielding a
        // null connection.
        Connection connection = DatasourceManager.getInstance().getConnection(connectionName);
        if (connection == null) {
            throw new IllegalArgumentException("No connection named " + connectionName);
        }
        return connection;
    }

    /**
     * The text of a stored procedure of datasource.xml: its query.
     */
    public String getProcedureText(String schemaName, String procedureName) throws Exception {
        StoreProcedure procedure = DatasourceManager.getInstance().getProcedure(procedureName);
        return procedure == null ? null : procedure.getQuery();
    }

    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String schemaName,
                                                                            String procedureName) throws Exception {
        java.sql.Connection conn = databaseConnection(connectionName).createConnection();
        try {
            // Qualified as "schema.procedure" only when a schema is given.
            String name = schemaName == null || schemaName.length() == 0 ? procedureName : schemaName + "." + procedureName;
            return DialectFactory.generateDialect(conn).getStoreProcedureDeclarationParameters(conn, name, null);
        } finally {
            conn.close();
        }
    }

    /**
     * The result sets of a stored procedure, each cut to rowCount rows when rowCount is positive.
     */
    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map varsParameters, int rowCount) {
        try {
            ProcedureDataModel[] models = storeProcedure.creatDataModel(calculator(varsParameters));
            // A zero or negative rowCount returns the models uncut.
            if (rowCount <= 0) {
                return models;
            }
            ProcedureDataModel[] cut = new ProcedureDataModel[models.length];
            for (int i = 0; i < models.length; i++) {
                List rows = new ArrayList();
                // A model with fewer rows than rowCount keeps all of them.
                for (int r = 0; r < Math.min(rowCount, models[i].getRowCount()); r++) {
                    Object[] row = new Object[models[i].getColumnCount()];
                    for (int c = 0; c < row.length; c++) {
                        row[c] = models[i].getValueAt(r, c);
                    }
                    rows.add(row);
                }
                cut[i] = new ProcedureDataModel(models[i].getName(), models[i].getColumnName(), rows);
            }
            return cut;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new ProcedureDataModel[0];
        }
    }

    public boolean isOracle(Connection connection) throws Exception {
        String driver = connection.getDriver();
        // Matches any driver name containing "oracle", in any case.
        return driver != null && driver.toLowerCase().indexOf("oracle") != -1;
    }

    /**
     * The kinds of template this environment holds.
     */
    public String[] getSupportedTypes() {
        return new String[]{"cpt", "frm"};
    }

    /**
     * The folder is on this machine, so its files can be worked on directly.
     */
    public boolean isSupportLocalFileOperate() {
        return true;
    }

    /**
     * A folder keeps no roles of its own: the platform's role store lists them.
     */
    public ArrayList getAllRole4Privilege(boolean isLogin) {
        return new ArrayList();
    }

    /**
     * On the server itself every connection is allowed, so none is removed.
     */
    public void removeNoPrivilegeConnection() {
    }

    /**
     * On the server itself every folder is allowed.
     */
    public boolean hasFileFolderAllowcation(String path) {
        return true;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String p = reader.getAttrAsString("path", null);
            // Without a path attribute the current path is kept.
            if (p != null) {
                this.path = p;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FolderEnv").attr("path", path).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
