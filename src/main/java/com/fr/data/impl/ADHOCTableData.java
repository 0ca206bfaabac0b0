package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table data that users set up in the browser for ad hoc analysis, with a description; kept by
 * the DatasourceManager under its name.
 */
public abstract class ADHOCTableData extends AbstractParameterTableData {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The kind of ad hoc table data, as the browser sends it in "type".
     */
    public abstract int getType();

    /**
     * Takes the settings that the browser sent.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // A missing "description" clears the field rather than keeping the old one. Subclasses
        // call this first, then read their own keys.
        description = jo.optString("description", null);
    }

    /**
     * The settings for the browser: type, description and those of the kind.
     */
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", getType());
        // Left out when null, so parseJSON reads it back as null.
        if (description != null) {
            jo.put("description", description);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Description".equals(reader.getTagName())) {
            description = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (description != null) {
            writer.startTAG("Description").textNode(description).end();
        }
    }
}
