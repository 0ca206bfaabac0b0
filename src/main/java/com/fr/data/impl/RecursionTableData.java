package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A tree over a named table data: each row's mark column and parent-mark column (or, with no
 * parent column, mark prefixes) give its place, and the levels are added as columns.
 */
public class RecursionTableData extends AbstractParameterTableData {
    private String originalTableDataName;
    /**
     * The mark column is column 0 unless set. A parent-mark index of -1 is the default both here
     * and when read from XML.
     */
    private int markFieldIndex = 0;
    private int parentmarkFieldIndex = -1;

    public String getOriginalTableDataName() {
        return originalTableDataName;
    }

    public void setOriginalTableDataName(String name) {
        this.originalTableDataName = name;
    }

    public int getMarkFieldIndex() {
        return markFieldIndex;
    }

    public void setMarkFieldIndex(int index) {
        this.markFieldIndex = index;
    }

    public int getParentmarkFieldIndex() {
        return parentmarkFieldIndex;
    }

    public void setParentmarkFieldIndex(int index) {
        this.parentmarkFieldIndex = index;
    }

    public DataModel createDataModel(Calculator calculator) {
        // The report's own TableDataSource is searched first and the server's DatasourceManager
        // second. A name defined in both resolves to the report's table data. With no calculator,
        // only the server's is searched.
        Object source = calculator == null ? null : calculator.getAttribute(TableDataSource.class);
        TableData original = source instanceof TableDataSource ? ((TableDataSource) source).getTableData(originalTableDataName) : null;
        if (original == null) {
            original = DatasourceManager.getInstance().getTableData(originalTableDataName);
        }
        if (original == null) {
            // An unknown name fails here instead of giving an empty tree.
            throw new IllegalStateException("No table data named " + originalTableDataName);
        }
        return new RecursionDataModel(original.createDataModel(calculator), markFieldIndex, parentmarkFieldIndex);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a RecursionAttr child is read here. Other children are left to the superclass.
        if (reader.isChildNode() && "RecursionAttr".equals(reader.getTagName())) {
            originalTableDataName = reader.getAttrAsString("tableData", null);
            markFieldIndex = reader.getAttrAsInt("markField", 0);
            parentmarkFieldIndex = reader.getAttrAsInt("parentMarkField", -1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("RecursionAttr");
        // A null name is left out of the element, and readXML turns the missing attribute back
        // into null.
        if (originalTableDataName != null) {
            writer.attr("tableData", originalTableDataName);
        }
        writer.attr("markField", markFieldIndex).attr("parentMarkField", parentmarkFieldIndex).end();
    }
}
