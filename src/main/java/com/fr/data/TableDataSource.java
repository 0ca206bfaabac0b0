package com.fr.data;

import com.fr.base.TableData;

import java.util.Iterator;

/**
 * Holds table data by name (a template's own data sets).
 */
public interface TableDataSource {

    TableData getTableData(String name);

    void putTableData(String name, TableData tableData);

    void removeTableData(String name);

    void clearAllTableData();

    /**
     * Iterates the names of the held table data.
     */
    Iterator getTableDataNameIterator();
}
