package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over data models, table data and database metadata.
 */
public class DataUtils {

    private DataUtils() {
    }

    /**
     * "select * from table" in the dialect.
     */
    public static String createSelectSQL(Table table, Dialect dialect) {
        return new Select(table, dialect).toSQL();
    }

    /**
     * Index of the column with this name (case ignored), or -1.
     */
    public static int getColumnIndexByName(DataModel model, String name) throws TableDataException {
        // Null input gives -1 instead of an exception.
        if (model == null || name == null) {
            return -1;
        }
        int count = model.getColumnCount();
        for (int i = 0; i < count; i++) {
            // The first match wins when names differ only in case.
            if (name.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    public static int[] getColumnIndics(DataModel model, String[] names) throws TableDataException {
        int[] indices = new int[names.length];
        // A name not found gives -1 at its position.
        for (int i = 0; i < names.length; i++) {
            indices[i] = getColumnIndexByName(model, names[i]);
        }
        return indices;
    }

    /**
     * The value at row and column, or null outside the model.
     */
    public static Object getTableDataValue(DataModel model, int row, int column) {
        try {
            // Bounds are checked first, so out-of-range cells give null instead of an exception.
            if (column < 0 || column >= model.getColumnCount() || !model.hasRow(row)) {
                return null;
            }
            return model.getValueAt(row, column);
        } catch (TableDataException e) {
            // Read errors are logged and read as null.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * A name that is not a stored table data may be the result name of a stored procedure: the
     * matching result is returned as table data, or null.
     */
    public static TableData existsName(String name, DatasourceManager manager) {
        StoreProcedure procedure = manager.getProcedureBy_dsName(name);
        if (procedure == null) {
            // A name that is no procedure result gives null.
            return null;
        }
        try {
            ProcedureDataModel[] models = procedure.creatDataModel(null);
            for (int i = 0; i < models.length; i++) {
                // Here the name must match exactly, case included, unlike column lookup.
                if (name.equals(models[i].getName())) {
                    com.fr.data.impl.EmbeddedTableData td = new com.fr.data.impl.EmbeddedTableData();
                    // The matching result is copied into a new embedded table data.
                    models[i].trans2TableData(td);
                    return td;
                }
            }
        } catch (TableDataException e) {
            // A failure is logged and gives null, the same as no match.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Tables, views or procedures (by type "TABLE", "VIEW" or "PROCEDURE") of the connection in
     * schema (all schemas for null); isOracle is kept for callers and not needed by JDBC metadata.
     */
    public static TableProcedure[] getTables(Connection connection, String type, String schema, boolean isOracle) throws Exception {
        java.sql.Connection conn = null;
        ResultSet rs = null;
        List list = new ArrayList();
        try {
            conn = connection.createConnection();
            if ("PROCEDURE".equalsIgnoreCase(type)) {
                // A null catalog and the pattern "%" match every procedure in the schema.
                rs = conn.getMetaData().getProcedures(null, schema, "%");
                while (rs.next()) {
                    list.add(new TableProcedure(rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME"), "PROCEDURE"));
                }
            } else {
                // Only the one requested table type is listed.
                rs = conn.getMetaData().getTables(null, schema, "%", new String[]{type});
                while (rs.next()) {
                    list.add(new TableProcedure(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), type));
                }
            }
        } finally {
            // Closed in finally, so a failed metadata read still releases the connection.
            DBUtils.closeResultSet(rs);
            DBUtils.closeConnection(conn);
        }
        // Errors other than TableDataException reach the caller.
        return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
    }
}
