package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Stands for the table data of the given name: the report's own (from the calculator's
 * TableDataSource) or else the server's.
 */
public class NameTableData extends AbstractParameterTableData {
    private String name;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The table data that the name stands for; an IllegalStateException when there is none.
     */
    protected TableData resolve(Calculator calculator) {
        TableData tableData = null;
        // The report's own table data wins over the server's of the same name. The instanceof test
        // also covers a calculator without that attribute.
        if (calculator != null && calculator.getAttribute(TableDataSource.class) instanceof TableDataSource) {
            tableData = ((TableDataSource) calculator.getAttribute(TableDataSource.class)).getTableData(name);
        }
        if (tableData == null) {
            tableData = DatasourceManager.getInstance().getTableData(name);
        }
        // A name that resolves to this very object would make createDataModel call itself without
        // end, so it counts as not found.
        if (tableData == null || tableData == this) {
            throw new IllegalStateException("No table data named " + name);
        }
        return tableData;
    }

    public DataModel createDataModel(Calculator calculator) {
        return resolve(calculator).createDataModel(calculator);
    }

    public Parameter[] getParameters(Calculator calculator) {
        try {
            // A name that resolves to nothing gives no parameters instead of failing;
            // createDataModel still throws for it.
            return resolve(calculator).getParameters(calculator);
        } catch (IllegalStateException e) {
            return new Parameter[0];
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (name != null) {
            writer.startTAG("Name").textNode(name).end();
        }
    }

    public boolean equals(Object o) {
        // Both the name and super.equals must agree.
        return o instanceof NameTableData && super.equals(o) && ComparatorUtils.equals(name, ((NameTableData) o).name);
    }
}
