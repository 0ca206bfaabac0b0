package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A data model over one SQL query on a connection. The query runs on first use; by default every
 * row is read into memory and the connection is then released.
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {
    protected Connection database;
    protected String sql;
    protected java.sql.Connection connection;
    protected Statement statement;
    protected ResultSet resultSet;
    protected ColumnInformation[] columnInformations;
    protected List rowList;
    private boolean initialized = false;

    protected Object[] sqlParameters = new Object[0];

    public AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    /**
     * A query with "?" marks filled, in order, with the given values.
     */
    public AbstractDBDataModel(Connection database, String sql, Object[] sqlParameters) {
        this(database, sql);
        // Null stands for no parameters, so init binds nothing.
        this.sqlParameters = sqlParameters == null ? new Object[0] : sqlParameters;
    }

    /**
     * Runs at most once. The flag is set before the query, so a failed query is not rerun, and
     * later calls see no columns or rows (getColumnCount and getRowCount give 0). Synchronized so
     * that concurrent first calls run a single query.
     */
    protected synchronized void init() throws TableDataException {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            connection = database.createConnection();
            java.sql.PreparedStatement ps = connection.prepareStatement(sql);
            statement = ps;
            for (int i = 0; i < sqlParameters.length; i++) {
                // JDBC parameter indexes start at 1: the first value fills the first "?".
                ps.setObject(i + 1, sqlParameters[i]);
            }
            resultSet = ps.executeQuery();
            columnInformations = DBUtils.checkInColumnInformation(resultSet.getMetaData());
            initRowValueStatus();
        } catch (Exception e) {
            // Failures in initRowValueStatus, wrapped as RuntimeException, arrive here too and
            // become a TableDataException.
            throw new TableDataException(e.getMessage(), e);
        } finally {
            // Released on success and on failure. The rows read stay in rowList, so the model
            // keeps answering after the connection is gone.
            closeQuery();
        }
    }

    /**
     * Reads what the model needs from resultSet; here every row.
     */
    protected void initRowValueStatus() {
        rowList = new ArrayList();
        try {
            int count = columnInformations.length;
            while (resultSet.next()) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                rowList.add(row);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void closeQuery() {
        DBUtils.closeResultSet(resultSet);
        DBUtils.closeStatement(statement);
        DBUtils.closeConnection(connection);
        resultSet = null;
        statement = null;
        connection = null;
    }

    public int getColumnCount() throws TableDataException {
        init();
        return columnInformations == null ? 0 : columnInformations.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        init();
        return columnInformations[columnIndex].getColumnName();
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        init();
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    public int getRowCount() throws TableDataException {
        init();
        return rowList == null ? 0 : rowList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        init();
        // Rows outside the model give null; the column index is not checked.
        if (rowList == null || rowIndex < 0 || rowIndex >= rowList.size()) {
            return null;
        }
        return ((Object[]) rowList.get(rowIndex))[columnIndex];
    }

    public void release() throws Exception {
        closeQuery();
    }
}
