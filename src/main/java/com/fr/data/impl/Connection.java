package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * A configured data connection: makes JDBC connections and knows the charsets to convert between.
 */
public interface Connection extends XMLable {

    void testConnection() throws Exception;

    /**
     * Each call opens a new JDBC connection, which the caller must close.
     */
    java.sql.Connection createConnection() throws Exception;

    String getDriver();

    String getOriginalCharsetName();

    void setOriginalCharsetName(String name);

    String getNewCharsetName();

    void setNewCharsetName(String name);

    /**
     * Whether the connection is a database one (as opposed to other sources such as SAP).
     */
    boolean isDatabaseConnection();
}
