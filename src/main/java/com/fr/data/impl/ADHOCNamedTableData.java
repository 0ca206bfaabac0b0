package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad hoc table data over a table data of the server, named.
 */
public class ADHOCNamedTableData extends ADHOCTableData {
    public static final int TYPE = 1;

    private String tableDataName;

    public int getType() {
        return TYPE;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public DataModel createDataModel(Calculator calculator) {
        // The table data is looked up by name on every call. An unknown name throws instead of
        // giving an empty model.
        TableData tableData = DatasourceManager.getInstance().getTableData(tableDataName);
        if (tableData == null) {
            throw new IllegalStateException("No table data named " + tableDataName);
        }
        return tableData.createDataModel(calculator);
    }

    /**
     * Reads "tableDataName" besides the common settings.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // When the key is absent, the current name is kept.
        tableDataName = jo.optString("tableDataName", tableDataName);
    }

    public JSONObject createJSON() throws JSONException {
        return super.createJSON().put("tableDataName", tableDataName);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a child node tagged TableDataName sets the name. The super class reads the other
        // settings first.
        if (reader.isChildNode() && "TableDataName".equals(reader.getTagName())) {
            tableDataName = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null name writes no tag, so reading the XML back leaves the name null.
        if (tableDataName != null) {
            writer.startTAG("TableDataName").textNode(tableDataName).end();
        }
    }
}
