package com.fr.general.data;

/**
 * A two-dimensional table of values: the rows and columns that a table data yields.
 */
public interface DataModel {

    /**
     * Column indexes passed to the other methods run from 0 up to, but not including, this count.
     */
    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    /**
     * Whether a row with this index exists, without forcing the whole model to be read.
     */
    boolean hasRow(int rowIndex) throws TableDataException;

    /**
     * To test one index, use hasRow instead; this count may need every row read.
     */
    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * Frees what the model holds (result sets, connections).
     */
    void release() throws Exception;
}
