package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.XMLFileManager;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.dao.DAOControl;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The platform's settings (resources/fs.xml) and its embedded database, an HSQLDB file database
 * under the server's home folder (embed/finedb).
 */
public class FSConfig extends XMLFileManager {
    public static final String XML_TAG = "FSConfig";
    public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    private static FSConfig instance;

    /**
     * These defaults hold when fs.xml is missing or lacks the attributes.
     */
    private boolean firstUse = true;
    private boolean usingFS = false;
    private DAOControl control = new DAOControl();
    private JDBCDatabaseConnection database;

    /**
     * The instance is made and reads fs.xml once. Being synchronized keeps every caller on the
     * same instance.
     */
    public static synchronized FSConfig getInstance() {
        if (instance == null) {
            instance = new FSConfig();
            instance.readXMLFile();
        }
        return instance;
    }

    /**
     * Closes the embedded database and forgets the settings; they are read again on next use.
     */
    public static synchronized void release() {
        // There is nothing to shut down unless the database connection has been made.
        if (instance != null && instance.database != null) {
            Connection conn = null;
            try {
                conn = instance.database.createConnection();
                Statement st = conn.createStatement();
                // HSQLDB's SHUTDOWN closes the file database so its files are written out before
                // the instance is dropped.
                st.execute("SHUTDOWN");
                st.close();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception e) {
                    // closed by the shutdown
                }
            }
        }
        // The instance is dropped even when the shutdown failed. The next getInstance reads fs.xml
        // again and makes a new connection.
        instance = null;
    }

    public String fileName() {
        return "fs.xml";
    }

    /**
     * Whether the manager has not logged in to the platform yet (the modules are then laid out anew).
     */
    public boolean isFirstUse() {
        return firstUse;
    }

    public void setFirstUse(boolean firstUse) {
        this.firstUse = firstUse;
    }

    /**
     * Whether the platform is in use: it is once users are kept in it.
     */
    public boolean isUsingFS() {
        return usingFS;
    }

    public void setUsingFS(boolean usingFS) {
        this.usingFS = usingFS;
    }

    /**
     * The DAOs of the platform's data.
     */
    public DAOControl getControl() {
        return control;
    }

    /**
     * The embedded database, under the current environment's folder.
     */
    public synchronized JDBCDatabaseConnection getDatabaseConnection() {
        // The connection is made once per instance, so a changed environment path takes effect
        // only after release.
        if (database == null) {
            EnvProvider env = GeneralContext.getEnvProvider();
            // Without an environment, the system temp folder is used. A home of /srv/env gives
            // jdbc:hsqldb:file:/srv/env/embed/finedb.
            String home = env == null ? System.getProperty("java.io.tmpdir") : env.getPath();
            File file = new File(new File(home, "embed"), "finedb");
            database = new JDBCDatabaseConnection(DRIVER, "jdbc:hsqldb:file:" + file.getAbsolutePath(), "sa", "");
        }
        return database;
    }

    /**
     * A session over the embedded database that knows every table of the platform and its plates.
     */
    public DAOSession createSession() {
        return new DAOSession(getDatabaseConnection(), getMappers());
    }

    /**
     * The platform's tables, with the role tables carrying the columns that plates added.
     */
    ObjectTableMapper[] getMappers() {
        ObjectTableMapper[] necessary = FSHelper.getNecessaryMapper();
        List list = new ArrayList();
        for (int i = 0; i < necessary.length; i++) {
            ObjectTableMapper m = necessary[i];
            // The role mappers are built anew on each call, so role columns that plates registered
            // later are included.
            if (m.getObjectClass() == CompanyRole.class) {
                m = new ObjectTableMapper(CompanyRole.class, m.getTable(), FSHelper.getCompanyFieldColumnMapper());
            } else if (m.getObjectClass() == CustomRole.class) {
                m = new ObjectTableMapper(CustomRole.class, m.getTable(), FSHelper.getCustomFieldColumnMapper());
            }
            list.add(m);
        }
        // The BI report tables are always part of the session.
        list.add(BIReportNode.TABLE_MAPPER);
        list.add(BIReportNode.SHARED_TABLE_MAPPER);
        // Iterating the plate names loads the known plates if they aren't loaded yet.
        for (Iterator it = PlateFactory.plateNameIterator(); it.hasNext(); ) {
            ObjectTableMapper[] plateMappers = PlateFactory.getPlateWithPlateName((String) it.next()).mappers4Register();
            // A plate may return null, meaning it has no tables.
            for (int i = 0; plateMappers != null && i < plateMappers.length; i++) {
                // A mapper equal to one already listed is not added twice.
                if (!list.contains(plateMappers[i])) {
                    list.add(plateMappers[i]);
                }
            }
        }
        return (ObjectTableMapper[]) list.toArray(new ObjectTableMapper[list.size()]);
    }

    public void readXML(XMLableReader reader) {
        // Attributes missing from the element keep their current values.
        if (reader.isAttr() || XML_TAG.equals(reader.getTagName())) {
            firstUse = reader.getAttrAsBoolean("firstUse", firstUse);
            usingFS = reader.getAttrAsBoolean("usingFS", usingFS);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("firstUse", firstUse);
        writer.attr("usingFS", usingFS);
        writer.end();
    }
}
