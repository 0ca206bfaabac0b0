package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Picks the dialect for a JDBC connection from its driver.
 */
public class DialectFactory {
    /**
     * This same instance is returned for every non-MySQL connection and for null.
     */
    private static final Dialect GENERIC = new AbstractDialect() {
    };

    private DialectFactory() {
    }

    /**
     * MySQLDialect for MySQL's driver, the standard-SQL dialect otherwise (and for null).
     */
    public static Dialect generateDialect(Connection conn) {
        if (conn == null) {
            return GENERIC;
        }
        try {
            // The match is a case-insensitive substring of the driver name. A failed metadata read
            // is logged and falls back to the generic dialect.
            String driver = conn.getMetaData().getDriverName();
            if (driver != null && driver.toLowerCase().indexOf("mysql") != -1) {
                return new MySQLDialect();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return GENERIC;
    }
}
