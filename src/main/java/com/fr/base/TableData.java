package com.fr.base;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A source of rows for a report: a database query, embedded rows, a class, a stored procedure...
 */
public interface TableData extends XMLable {

    /**
     * A table data with no column and no row.
     */
    public static final TableData EMPTY_TABLEDATA = new EmbeddedTableData();

    /**
     * The rows, with the parameters taken from the calculator.
     */
    public DataModel createDataModel(Calculator calculator);

    /**
     * The rows, read with the given charset where the source is text.
     */
    public DataModel createDataModel(Calculator calculator, String charset);

    /**
     * The rows of the given page (sheet) where the source has several.
     */
    public DataModel createDataModel(Calculator calculator, int pageCount);

    /**
     * The parameters that this table data asks for.
     */
    public Parameter[] getParameters(Calculator calculator);
}
