package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad hoc table data that runs a query on a connection of the server, named.
 */
public class ADHOCSQLTableData extends ADHOCTableData {
    /**
     * The kind this class reports through getType(), and so as "type" in createJSON().
     */
    public static final int TYPE = 0;

    private String dbConnectionName;
    private String query;

    public int getType() {
        return TYPE;
    }

    public String getDbConnectionName() {
        return dbConnectionName;
    }

    public void setDbConnectionName(String dbConnectionName) {
        this.dbConnectionName = dbConnectionName;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The connection is looked up by name on every call, so the server's current settings are
     * used. An unknown name throws IllegalStateException. The query runs as a DBTableData, so its
     * ${name} parts become bound values.
     */
    public DataModel createDataModel(Calculator calculator) {
        Connection connection = DatasourceManager.getInstance().getConnection(dbConnectionName);
        if (connection == null) {
            throw new IllegalStateException("No connection named " + dbConnectionName);
        }
        return new DBTableData(connection, query).createDataModel(calculator);
    }

    /**
     * Reads "dbName" and "sql" besides the common settings.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // The super call clears the description when it is absent, but a missing "dbName" or "sql"
        // keeps the current value.
        super.parseJSON(jo);
        dbConnectionName = jo.optString("dbName", dbConnectionName);
        query = jo.optString("sql", query);
    }

    public JSONObject createJSON() throws JSONException {
        return super.createJSON().put("dbName", dbConnectionName).put("sql", query);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("DatabaseName".equals(reader.getTagName())) {
                dbConnectionName = reader.getElementValue();
            } else if ("Query".equals(reader.getTagName())) {
                query = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Null fields are left out, so on a new instance they read back as null.
        if (dbConnectionName != null) {
            writer.startTAG("DatabaseName").textNode(dbConnectionName).end();
        }
        if (query != null) {
            writer.startTAG("Query").textNode(query).end();
        }
    }
}
