package com.fr.data;

import com.fr.base.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * A TableDataSource over an ordered name map, read and written as a TableDataMap element.
 */
public abstract class AbstractTableDataSource implements TableDataSource, XMLable {
    protected ListMap tableDataMap = new ListMap();

    public TableData getTableData(String name) {
        return (TableData) tableDataMap.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        // Putting null removes the name, so the map never holds a null value; clone relies on
        // that.
        if (tableData == null) {
            tableDataMap.remove(name);
        } else {
            tableDataMap.put(name, tableData);
        }
    }

    public void removeTableData(String name) {
        tableDataMap.remove(name);
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    public Iterator getTableDataNameIterator() {
        return tableDataMap.keySet().iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "TableDataMap".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        TableData td = DataXMLUtils.readXMLTableData(reader);
                        // Entries without a name or with unreadable table data are skipped.
                        if (name != null && td != null) {
                            tableDataMap.put(name, td);
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // An empty map writes no element at all, which readXML reads back as empty.
        if (tableDataMap.isEmpty()) {
            return;
        }
        writer.startTAG("TableDataMap");
        Iterator it = getTableDataNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            DataXMLUtils.writeXMLTableData(writer, getTableData(name), name);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractTableDataSource cloned = (AbstractTableDataSource) super.clone();
        // The clone gets its own map with cloned table data in the same order, so its edits do not
        // reach this source.
        cloned.tableDataMap = new ListMap();
        Iterator it = getTableDataNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            cloned.tableDataMap.put(name, getTableData(name).clone());
        }
        return cloned;
    }
}
