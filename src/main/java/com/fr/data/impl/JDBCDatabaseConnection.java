package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.Properties;

/**
 * A connection through a JDBC driver class and URL.
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection {
    private String driver;
    private String url;
    private String user;
    private String password;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        // The driver class is loaded only when one is named. With none, DriverManager must already
        // know a driver for the URL.
        if (StringUtils.isNotBlank(driver)) {
            GeneralUtils.classForName(driver);
        }
        Properties info = new Properties();
        // An unset user or password is left out of the properties rather than sent as empty.
        if (user != null) {
            info.put("user", user);
        }
        if (password != null) {
            info.put("password", password);
        }
        return DriverManager.getConnection(url, info);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "JDBCDatabaseAttr".equals(reader.getTagName())) {
            driver = reader.getAttrAsString("driver", null);
            url = reader.getAttrAsString("url", null);
            user = reader.getAttrAsString("user", null);
            // The password is kept encoded in XML. writeXML encodes it with passwordEncode, so
            // writing and then reading gives back the same password.
            password = com.fr.stable.CodeUtils.passwordDecode(reader.getAttrAsString("password", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("JDBCDatabaseAttr");
        if (driver != null) {
            writer.attr("driver", driver);
        }
        if (url != null) {
            writer.attr("url", url);
        }
        if (user != null) {
            writer.attr("user", user);
        }
        if (password != null) {
            writer.attr("password", com.fr.stable.CodeUtils.passwordEncode(password));
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        // Charsets are not compared, so connections that differ only in them are equal.
        return ComparatorUtils.equals(driver, other.driver) && ComparatorUtils.equals(url, other.url)
                && ComparatorUtils.equals(user, other.user) && ComparatorUtils.equals(password, other.password);
    }

    public int hashCode() {
        // Only the URL is hashed: equal connections share it, so equal objects hash alike.
        return url == null ? 0 : url.hashCode();
    }

    public String toString() {
        // Only the URL is shown; user and password are not.
        return "[" + url + "]";
    }
}
