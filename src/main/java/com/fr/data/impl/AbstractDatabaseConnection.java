package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Base of database connections: the charset pair and the connection test.
 */
public abstract class AbstractDatabaseConnection implements Connection {
    private String originalCharsetName = null;
    private String newCharsetName = null;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String name) {
        this.originalCharsetName = name;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String name) {
        this.newCharsetName = name;
    }

    public boolean isDatabaseConnection() {
        return true;
    }

    /**
     * Opens and closes a connection; any failure is thrown.
     */
    public void testConnection() throws Exception {
        // The connection is opened only to prove it can be, and is closed at once.
        java.sql.Connection conn = createConnection();
        DBUtils.closeConnection(conn);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseAttr".equals(reader.getTagName())) {
            // A missing attribute reads as null, the same as an unset name.
            originalCharsetName = reader.getAttrAsString("originalCharsetName", null);
            newCharsetName = reader.getAttrAsString("newCharsetName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The tag is written even when both names are null. Null names are left out, so they read
        // back as null.
        writer.startTAG("DatabaseAttr");
        if (originalCharsetName != null) {
            writer.attr("originalCharsetName", originalCharsetName);
        }
        if (newCharsetName != null) {
            writer.attr("newCharsetName", newCharsetName);
        }
        writer.end();
    }

    /**
     * A shallow copy; the fields are Strings, so sharing them with the copy is enough.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
