package com.fr.data.impl.sap;

import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.sap.conn.jco.rt.RfcDestination;

/**
 * A connection to a SAP system, named by its destination; it makes no JDBC connections.
 */
public class SAPDatabaseConnection implements Connection {
    private String destination;
    /**
     * The charset names are neither written to XML nor part of equals or hashCode.
     */
    private String originalCharsetName;
    private String newCharsetName;

    public SAPDatabaseConnection() {
    }

    public SAPDatabaseConnection(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * The SAP destination that functions run on.
     */
    public Object getConnection() throws Exception {
        // The destination is looked up by name on every call.
        return RfcDestination.getDestination(destination);
    }

    /**
     * Getting the repository is the whole check. Any failure reaches the caller as the thrown
     * exception.
     */
    public void testConnection() throws Exception {
        ((RfcDestination) getConnection()).getRepository();
    }

    public java.sql.Connection createConnection() throws Exception {
        // This always throws. isDatabaseConnection returning false is what tells callers not to
        // ask.
        throw new UnsupportedOperationException("SAP connections are not JDBC connections");
    }

    public String getDriver() {
        return null;
    }

    public boolean isDatabaseConnection() {
        return false;
    }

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

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "SAPAttr".equals(reader.getTagName())) {
            destination = reader.getAttrAsString("destination", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SAPAttr");
        if (destination != null) {
            writer.attr("destination", destination);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // Equality rests on the destination alone, matching hashCode. Two nulls are equal.
        return obj instanceof SAPDatabaseConnection && ComparatorUtils.equals(destination, ((SAPDatabaseConnection) obj).destination);
    }

    public int hashCode() {
        // A null destination hashes to 0.
        return destination == null ? 0 : destination.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since every field is a String.
        return super.clone();
    }
}
