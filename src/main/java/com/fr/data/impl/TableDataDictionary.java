package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A dictionary whose pairs are the key and value columns of a table data's rows.
 */
public class TableDataDictionary extends FormulaDisplayDictionary {
    private TableData tableData;

    public TableDataDictionary() {
    }

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * The calculator is ignored. Pairs always come from the stored table data.
     */
    protected TableData asTableData(Calculator calculator) {
        return tableData;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
            tableData = DataXMLUtils.readXMLTableData(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The table data is written with no name (null).
        DataXMLUtils.writeXMLTableData(writer, tableData, null);
    }

    public boolean equals(Object obj) {
        return obj instanceof TableDataDictionary && super.equals(obj)
                && ComparatorUtils.equals(tableData, ((TableDataDictionary) obj).tableData);
    }

    /**
     * The table data is cloned as well, so edits to the clone's table data don't reach this one's.
     */
    public Object clone() throws CloneNotSupportedException {
        TableDataDictionary cloned = (TableDataDictionary) super.clone();
        if (tableData != null) {
            cloned.tableData = (TableData) tableData.clone();
        }
        return cloned;
    }
}
