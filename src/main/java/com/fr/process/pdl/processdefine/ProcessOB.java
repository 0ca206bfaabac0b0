package com.fr.process.pdl.processdefine;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.dao.DaoAccess;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;
import java.util.List;

/**
 * A process (workflow) definition. Its name is stored in the platform's database; the
 * definition itself is a file of the server's home (see ProcessIOUtils).
 */
public class ProcessOB extends DAOBean implements XMLable {
    public static final String XML_TAG = "Process";
    /**
     * Only id and name are stored in the database. shareProcessName and description live only in
     * the process's file.
     */
    private static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessOB.class, new Table("FR_T_PROCESS"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255))});

    private String name;
    private String shareProcessName;
    private String description;

    public ProcessOB() {
    }

    public ProcessOB(long id) {
        setId(id);
    }

    public ProcessOB(String name, String shareProcessName, String description) {
        this.name = name;
        this.shareProcessName = shareProcessName;
        this.description = description;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        return TABLE_MAPPER;
    }

    /**
     * A session over the platform's database that knows the process tables.
     */
    static DAOSession createSession() {
        // Each call opens a new session. It maps both the process and the system tables, so
        // SystemOfProcesses uses it too.
        return new DAOSession(FSConfig.getInstance().getDatabaseConnection(),
                new ObjectTableMapper[]{TABLE_MAPPER, SystemOfProcesses.getObjectTableMapper()});
    }

    /**
     * The stored processes.
     */
    public static DaoAccess getDaoAccess() {
        // This reads the table on every call; nothing is cached.
        return new DaoAccess() {
            public List findAll() throws Exception {
                return createSession().list(ProcessOB.class);
            }
        };
    }

    /**
     * Stores the process's name when it is not stored yet.
     */
    public void saveIfAbsent() throws Exception {
        // Looks the process up by name. When several rows share it, the first one found is used.
        List found = createSession().listByFieldValue(ProcessOB.class, "name", name);
        if (found.isEmpty()) {
            // Any id the object carried, for example from the constructor taking an id, is reset
            // before the insert. SystemOfProcesses.save does the same.
            setId(-1);
            createSession().save(this);
        } else {
            // An existing row is not updated; the object only takes its id. Name is the only
            // stored field, so nothing else would change.
            setId(((ProcessOB) found.get(0)).getId());
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The process whose system this one shares, or none.
     */
    public String getShareProcessName() {
        return shareProcessName;
    }

    public String getDescription() {
        return description;
    }

    public void readXML(XMLableReader reader) {
        // Only the element's attributes are read. A missing attribute becomes null.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            shareProcessName = reader.getAttrAsString("shareProcessName", null);
            description = reader.getAttrAsString("description", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Name is always written. The other attributes are left out when null, so they read back
        // as null.
        writer.attr("name", name);
        if (shareProcessName != null) {
            writer.attr("shareProcessName", shareProcessName);
        }
        if (description != null) {
            writer.attr("description", description);
        }
        writer.end();
    }

    /**
     * The shallow copy shares only Strings, which cannot change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
