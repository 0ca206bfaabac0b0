package com.fr.data.impl.storeproc;

import com.fr.data.AbstractDataModel;
import com.fr.data.impl.EmbeddedTableData;

import java.util.ArrayList;
import java.util.List;

/**
 * One result of a stored procedure call, read into memory.
 */
public class ProcedureDataModel extends AbstractDataModel {
    private String name;
    private String[] columnNames;
    private List rows;

    /**
     * The array and list are kept, not copied. Each row must be an Object[] as long as
     * columnNames.
     */
    public ProcedureDataModel(String name, String[] columnNames, List rows) {
        this.name = name;
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public String getName() {
        return name;
    }

    /**
     * This returns the array itself, not a copy.
     */
    public String[] getColumnName() {
        return columnNames;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return ((Object[]) rows.get(rowIndex))[columnIndex];
    }

    /**
     * Fills the table data with this result's columns and rows.
     */
    public void trans2TableData(EmbeddedTableData tableData) {
        // Clearing first makes a second fill replace the data instead of adding to it. Every
        // column is typed Object.
        tableData.clear();
        for (int i = 0; i < columnNames.length; i++) {
            tableData.addColumn(columnNames[i], Object.class);
        }
        for (int r = 0; r < rows.size(); r++) {
            Object[] row = (Object[]) rows.get(r);
            // Each row is copied into a new List, so the table data doesn't hold this model's
            // arrays.
            List list = new ArrayList(row.length);
            for (int i = 0; i < row.length; i++) {
                list.add(row[i]);
            }
            tableData.addRow(list);
        }
    }
}
