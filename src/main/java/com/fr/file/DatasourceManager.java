/*
 * Holds the named data sources of the current environment (connections, table data, ADHOC table
 * data and stored procedures) in four ordered name maps, and reads and writes them as the
 * datasource.xml document. getInstance creates one shared instance lazily: it loads the file, then
 * runs the license check. That check sets registed and MAX_CONNECTION_COUNT, which cap connection
 * access only once a valid license is found. readInputStream swaps in a wholly new instance, while
 * readInputStreamWithPrivilege merges an uploaded document into the live one role by role. An
 * environment-change listener clears the shared instance so the next getInstance rebuilds it, and
 * each map is an N subclass that supplies its element tag and per-entry XML reader and writer.
 */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import org.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

public class DatasourceManager extends XMLFileManager implements TableDataNameObserver {
    /**
     * Shared instance; null until the first getInstance call, and null again after each
     * environment change.
     */
    private static DatasourceManager datasourceManager = null;
    /**
     * Connection cap, applied only while registed is true; it starts at 1 and only
     * authenticateLicense changes it.
     */
    private static int MAX_CONNECTION_COUNT = 1;
    /**
     * Set only by a license whose deadline lies ahead; while it is false the connection methods
     * apply no cap at all.
     */
    private static boolean registed = false;
    /**
     * The four maps keep insertion order; writeXML puts each under its own parent tag, and readXML
     * refills each from that tag.
     */
    private ConnectionN nameConnectionMap = new ConnectionN();
    private TableDataN nameTableDataMap = new TableDataN();
    private TableDataN nameADHOCMap = new TableDataN();
    private ProcedureN nameProcedureMap = new ProcedureN();
    /**
     * Handed out by getConnectionNameIterator when the stored connections exceed the cap, so
     * callers then see no names at all.
     */
    private Iterator EMPTY_ITERATOR = new EmptyIterator();

    /**
     * Iterator that is always exhausted: hasNext is false, next returns null and remove does
     * nothing.
     */
    static class EmptyIterator implements Iterator {
        EmptyIterator() {
        }

        public boolean hasNext() {
            return false;
        }

        public Object next() {
            return null;
        }

        public void remove() {
        }
    }

    /**
     * Reads and writes table data entries through DataXMLUtils; the same class also backs the
     * ADHOC map.
     */
    private static class TableDataN extends N {
        private TableDataN() {
        }

        protected String tagNameOfXMLable() {
            return "TableData";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable value, String name) {
            DataXMLUtils.writeXMLTableData(writer, (TableData) value, name);
        }

        protected XMLable readAsXMLable(XMLableReader reader) {
            return DataXMLUtils.readXMLTableData(reader);
        }
    }

    private static class ConnectionN extends N {
        private ConnectionN() {
        }

        protected String tagNameOfXMLable() {
            return "Connection";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable value, String name) {
            DataXMLUtils.writeXMLConnection(writer, (Connection) value, name);
        }

        protected XMLable readAsXMLable(XMLableReader reader) {
            return DataXMLUtils.readXMLConnection(reader);
        }
    }

    /**
     * Writes stored procedures through DataXMLUtils but reads them by letting a fresh
     * StoreProcedure consume the element itself.
     */
    private static class ProcedureN extends N {
        private ProcedureN() {
        }

        protected String tagNameOfXMLable() {
            return "StoreProcedure";
        }

        protected void writeXMLableByName(XMLPrintWriter writer, XMLable value, String name) {
            DataXMLUtils.writeXMLStoreProcedure(writer, (StoreProcedure) value, name);
        }

        protected XMLable readAsXMLable(XMLableReader reader) {
            StoreProcedure procedure = new StoreProcedure();
            reader.readXMLObject(procedure);
            return procedure;
        }
    }

    // Reads the license; a valid one may raise the allowed number of connections (0 or less means unlimited).
    private static void authenticateLicense() {
        StableUtils.retryLicLock();
        byte[] data = StableUtils.getBytes();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            // A decoding failure is ignored here; if bo then holds no valid JSON, the parse below
            // throws and the method leaves registed and the cap as they were.
            StableUtils.decode(data, bo);
        } catch (Exception e) {
        }
        try {
            JSONObject jo = new JSONObject(new String(bo.toByteArray(), "UTF-8"));
            // Only a deadline after the current time counts; an expired license changes nothing,
            // so the earlier values stay in force.
            if (jo.getLong("DEADLINE") > Calendar.getInstance().getTimeInMillis()) {
                registed = true;
                int count = 0;
                if (jo.has("MUTICONNECTION")) {
                    count = jo.getInt("MUTICONNECTION");
                }
                // Example: MUTICONNECTION 3 gives a cap of 3, while a missing key leaves count at
                // 0, which becomes Integer.MAX_VALUE.
                if (count <= 0) {
                    count = Integer.MAX_VALUE;
                }
                MAX_CONNECTION_COUNT = count;
            }
        } catch (Exception e2) {
        }
    }

    public static synchronized DatasourceManager getInstance() {
        DatasourceManager instance;
        synchronized (DatasourceManager.class) {
            // The file is read before the license check, and loading fills the maps directly
            // through N.readXML, so the cap plays no part in loading; the environment's
            // no-privilege cleanup runs only when an environment is set.
            if (datasourceManager == null) {
                datasourceManager = new DatasourceManager();
                datasourceManager.readXMLFile();
                if (FRContext.getCurrentEnv() != null) {
                    FRContext.getCurrentEnv().removeNoPrivilegeConnection();
                }
                authenticateLicense();
            }
            instance = datasourceManager;
        }
        return instance;
    }

    public static synchronized void readInputStream(InputStream input) throws Exception {
        synchronized (DatasourceManager.class) {
            // Parses into a fresh manager and assigns it only afterwards, so a read that throws
            // leaves the live instance in place; the license check is not rerun, and the static
            // registed and cap keep their values.
            DatasourceManager manager = new DatasourceManager();
            XMLTools.readInputStreamXML(manager, input);
            datasourceManager = manager;
            GeneralContext.getEnvProvider().writeResource(datasourceManager);
        }
    }

    public static synchronized String readInputStreamWithPrivilege(InputStream input, HashSet nolls, HashSet notds, Authentication authentication) throws Exception {
        synchronized (DatasourceManager.class) {
            // Without an authority filter nothing is merged, and the current instance and
            // privilege manager are simply written back.
            AuthorityControlFilter authControlFilter = AuthorityRoleDAOManager.getAuthControlFilter(false);
            if (authControlFilter != null) {
                ArrayList rolelist = PrivilegeManager.getRoleFromUsername(authentication);
                DatasourceManager dataCollect = new DatasourceManager();
                XMLTools.readInputStreamXML(dataCollect, input);
                // Each role's DS privilege set goes to removeAndAdd; the first non-empty name
                // returned ends the call at once and skips both writes below, while entries
                // already merged for earlier roles, or before the clash, stay in the live manager.
                for (int i = 0; i < rolelist.size(); i++) {
                    String conn = removeAndAdd(dataCollect, nolls, notds, AuthorityRoleDAOManager.getAuthorityAllocation(authControlFilter, (String) rolelist.get(i)).getAllocation().getDSPrivilege());
                    if (StringUtils.isNotEmpty(conn)) {
                        return conn;
                    }
                }
            }
            GeneralContext.getEnvProvider().writeResource(datasourceManager);
            GeneralContext.getEnvProvider().writeResource(PrivilegeManager.getInstance());
            return "";
        }
    }

    /**
     * Applies removals, then additions, to the shared instance and to the role's privilege set
     * candsnames, and returns the clash name from addPrivilege, or "" when there is no clash.
     */
    private static synchronized String removeAndAdd(DatasourceManager dataCollect, HashSet<String> nolls, HashSet<String> notds, HashSet<String> candsnames) {
        String addPrivilege;
        synchronized (DatasourceManager.class) {
            removeNoPrivilege(dataCollect, nolls, notds, candsnames);
            addPrivilege = addPrivilege(dataCollect, nolls, notds, candsnames);
        }
        return addPrivilege;
    }

    private static void removeNoPrivilege(DatasourceManager dataCollect, HashSet<String> nollsets, HashSet<String> ndtssets, HashSet<String> candsnames) {
        // Connection names in nollsets that the upload lacks are deleted from the live manager and
        // from candsnames. Because dataCollect.getConnection obeys the cap, an upload holding more
        // connections than allowed reports every name as missing, so every listed name is removed.
        Iterator it = nollsets.iterator();
        while (it.hasNext()) {
            String conName = (String) it.next();
            if (dataCollect.getConnection(conName) == null) {
                datasourceManager.removeConnection(conName);
                candsnames.remove(conName);
            }
        }
        // Table data names in ndtssets that the upload lacks are removed from the live manager;
        // candsnames is not touched here.
        it = ndtssets.iterator();
        while (it.hasNext()) {
            String ndtName = (String) it.next();
            if (dataCollect.getTableData(ndtName) == null) {
                datasourceManager.removeTableData(ndtName);
            }
        }
    }

    // Returns the name of the first entry that already exists and may not be replaced, or "" if all were added.
    private static String addPrivilege(DatasourceManager dataCollect, HashSet<String> nollsets, HashSet<String> ndtssets, HashSet<String> candsnames) {
        Iterator it = dataCollect.getConnectionNameIterator();
        while (it.hasNext()) {
            String conName = (String) it.next();
            // An upload entry replaces a live one only if its name is in nollsets; otherwise it is
            // added only when the live manager lacks it. Example: live has A, the upload has A
            // then B, and nollsets is {B}: A exists and is not listed, so "A" is returned before B
            // is read.
            if (nollsets.contains(conName) || datasourceManager.getConnection(conName) == null) {
                Connection conn = dataCollect.getConnection(conName);
                // putConnection may refuse the entry at the cap and only log it, while the next
                // line still adds the name to candsnames.
                datasourceManager.putConnection(conName, conn);
                candsnames.add(conName);
            } else {
                return conName;
            }
        }
        it = dataCollect.getTableDataNameIterator();
        while (it.hasNext()) {
            String ndtName = (String) it.next();
            // Same rule for table data, using ndtssets; a name found through getTableData's
            // DataUtils.existsName fallback also counts as existing.
            if (ndtssets.contains(ndtName) || datasourceManager.getTableData(ndtName) == null) {
                TableData ndt = dataCollect.getTableData(ndtName);
                datasourceManager.putTableData(ndtName, ndt);
            } else {
                return ndtName;
            }
        }
        it = dataCollect.getProcedureNameIterator();
        while (it.hasNext()) {
            String procedureName = (String) it.next();
            // Procedures are checked against ndtssets too, and existence goes through
            // getProcedureByName, so a live procedure whose parameter or result-set name matches
            // also counts as a clash.
            if (ndtssets.contains(procedureName) || datasourceManager.getProcedureByName(procedureName) == null) {
                StoreProcedure procedure = dataCollect.getStoredProcedure(procedureName);
                datasourceManager.putProcedure(procedureName, procedure);
            } else {
                return procedureName;
            }
        }
        return "";
    }

    private static synchronized void envChanged() {
        synchronized (DatasourceManager.class) {
            // Only drops the reference; the next getInstance builds a new instance from the new
            // environment's file and reruns the license check.
            datasourceManager = null;
        }
    }

    private DatasourceManager() {
    }

    public String fileName() {
        return "datasource.xml";
    }

    public Iterator getConnectionNameIterator() {
        // The check uses the size of the whole map, so once the stored connections exceed the cap
        // every name is hidden, not just the extra ones. Example: a cap of 1 with two stored
        // connections yields the empty iterator and an error log.
        if (!registed || this.nameConnectionMap.size() <= MAX_CONNECTION_COUNT) {
            return this.nameConnectionMap.getNameIterator();
        }
        FRContext.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_mutiple_connection"));
        return this.EMPTY_ITERATOR;
    }

    public Connection getConnection(String connectionName) {
        if (!registed || this.nameConnectionMap.size() <= MAX_CONNECTION_COUNT) {
            return (Connection) this.nameConnectionMap.getValueByName(connectionName);
        }
        FRContext.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_mutiple_connection"));
        return null;
    }

    public void putConnection(String connectionName, Connection connection) {
        // This uses strict < where reads use <=: with a cap of 1 and one stored connection, reads
        // still work, but any put, even one replacing that same name, is refused and logged.
        if (!registed || this.nameConnectionMap.size() < MAX_CONNECTION_COUNT) {
            this.nameConnectionMap.putValueByName(connectionName, connection);
        } else {
            FRContext.getLogger().error(Inter.getLocText("License-Your_license_is_not_support_mutiple_connection"));
        }
    }

    public void removeConnection(String connectionName) {
        // Removal ignores the cap, so removing entries brings a store that is over the cap back
        // within it.
        this.nameConnectionMap.removeValueByName(connectionName);
    }

    public void clearAllConnection() {
        this.nameConnectionMap.clearAll();
    }

    public Iterator getTableDataNameIterator() {
        return this.nameTableDataMap.getNameIterator();
    }

    private TableData getStoredTableData(String tableData) {
        return (TableData) this.nameTableDataMap.getValueByName(tableData);
    }

    public TableData getTableData(String tableData) {
        // The stored entry is tried first, and only a miss falls back to DataUtils.existsName with
        // this manager. Either result is cloned, so callers get another object than the map's
        // entry; a failed clone is logged and yields null.
        TableData td = isEmptyTableData(tableData);
        if (td == null) {
            td = DataUtils.existsName(tableData, this);
        }
        try {
            if (td == null) {
                return null;
            }
            return (TableData) td.clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns the stored entry itself, not a clone, or null when the name is absent.
     */
    public TableData isEmptyTableData(String name) {
        return getStoredTableData(name);
    }

    public void putTableData(String tableDataName, TableData tableData) {
        this.nameTableDataMap.putValueByName(tableDataName, tableData);
    }

    public boolean renameTableData(String oldName, String newName) {
        return this.nameTableDataMap.rename(oldName, newName);
    }

    public void removeTableData(String tableDataName) {
        this.nameTableDataMap.removeValueByName(tableDataName);
    }

    public void clearAllTableData() {
        this.nameTableDataMap.clearAll();
    }

    public Iterator getADHOCNameIterator() {
        return this.nameADHOCMap.getNameIterator();
    }

    private TableData getStoredADHOC(String ADHOCName) {
        return (TableData) this.nameADHOCMap.getValueByName(ADHOCName);
    }

    /**
     * Unlike getTableData there is no fallback lookup; the stored entry is cloned, and a miss or a
     * failed clone gives null.
     */
    public TableData getADHOC(String ADHOCName) {
        TableData temp = getStoredADHOC(ADHOCName);
        try {
            if (temp == null) {
                return null;
            }
            return (TableData) temp.clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void putADHOC(String ADHOCName, TableData ADHOC) {
        this.nameADHOCMap.putValueByName(ADHOCName, ADHOC);
    }

    public boolean renameADHOC(String oldName, String newName) {
        return this.nameADHOCMap.rename(oldName, newName);
    }

    public void removeADHOC(String ADHOCName) {
        this.nameADHOCMap.removeValueByName(ADHOCName);
    }

    public void clearAllADHOC() {
        this.nameADHOCMap.clearAll();
    }

    public Iterator getProcedureNameIterator() {
        return this.nameProcedureMap.getNameIterator();
    }

    /**
     * Copies the names into a new list in map order, so changing the list does not change the map.
     */
    public ArrayList<String> getProcedureNames() {
        ArrayList<String> procedureNames = new ArrayList();
        Iterator itor = this.nameProcedureMap.getNameIterator();
        while (itor.hasNext()) {
            procedureNames.add((String) itor.next());
        }
        return procedureNames;
    }

    private StoreProcedure getStoredProcedure(String name) {
        return (StoreProcedure) this.nameProcedureMap.getValueByName(name);
    }

    /**
     * Hands out a clone of the stored procedure; a missing name or a failed clone gives null.
     */
    public StoreProcedure getProcedure(String name) {
        StoreProcedure procedure = getStoredProcedure(name);
        try {
            if (procedure == null) {
                return null;
            }
            return (StoreProcedure) procedure.clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    // Finds the procedure that has a parameter or a result set with the given name.
    public StoreProcedure getProcedureBy_dsName(String tableDataName) {
        // Procedures are scanned in map order and the first match wins; within one procedure,
        // parameter names are checked before result names. Each candidate comes from getProcedure,
        // so the returned procedure is a clone.
        Iterator itor = this.nameProcedureMap.getNameIterator();
        StoreProcedureParameter[] paras = null;
        ArrayList resultNamesList = null;
        while (itor.hasNext()) {
            String name = (String) itor.next();
            StoreProcedure procedure = getProcedure(name);
            paras = procedure.getParameters();
            resultNamesList = procedure.getResultNames();
            for (StoreProcedureParameter para : paras) {
                if (ComparatorUtils.equals(para.getName(), tableDataName)) {
                    return procedure;
                }
            }
            if (!resultNamesList.isEmpty()) {
                int count = resultNamesList.size();
                for (int i = 0; i < count; i++) {
                    if (ComparatorUtils.equals((String) resultNamesList.get(i), tableDataName)) {
                        return procedure;
                    }
                }
            }
        }
        return null;
    }

    public boolean isProcedureName(String name) {
        // Checks the key directly, with no cloning and no search of parameters or result sets.
        return this.nameProcedureMap.map.containsKey(name);
    }

    public StoreProcedure getProcedureByName(String name) {
        // An exact procedure name wins; only otherwise is the name matched against parameters and
        // result sets, which may also return null.
        if (isProcedureName(name)) {
            return getProcedure(name);
        }
        return getProcedureBy_dsName(name);
    }

    public void putProcedure(String procedureName, StoreProcedure procedure) {
        this.nameProcedureMap.putValueByName(procedureName, procedure);
    }

    public boolean renameProcedure(String nOld, String nNew) {
        return this.nameProcedureMap.rename(nOld, nNew);
    }

    public void removeProcedure(String procedureName) {
        this.nameProcedureMap.removeValueByName(procedureName);
    }

    public void clearAllProcedure() {
        this.nameProcedureMap.clearAll();
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass of the root element empties all four maps, so reading replaces the
        // content rather than merging into it.
        if (reader.isAttr()) {
            clearAllConnection();
            clearAllTableData();
            clearAllADHOC();
            clearAllProcedure();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Each known child tag hands its element to the matching map; unknown tags are
            // ignored, and a tag absent from the file leaves that map empty after the clear above.
            if ("ConnectionMap".equals(tagName)) {
                reader.readXMLObject(this.nameConnectionMap);
            } else if ("TableDataMap".equals(tagName)) {
                reader.readXMLObject(this.nameTableDataMap);
            } else if ("ADHOCMap".equals(tagName)) {
                reader.readXMLObject(this.nameADHOCMap);
            } else if ("ProcedureMap".equals(tagName)) {
                reader.readXMLObject(this.nameProcedureMap);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Maps with no entries write no parent tag at all, which readXML reads back as an empty
        // map.
        writer.startTAG("DatasourceManager");
        this.nameConnectionMap.writeXML(writer, "ConnectionMap");
        this.nameTableDataMap.writeXML(writer, "TableDataMap");
        this.nameADHOCMap.writeXML(writer, "ADHOCMap");
        this.nameProcedureMap.writeXML(writer, "ProcedureMap");
        writer.end();
    }

    static {
        // Registered once when the class loads, so every later environment change clears the
        // shared instance.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                DatasourceManager.envChanged();
            }
        });
    }

    /**
     * Name map shared by all four kinds: subclasses give the element tag and how one entry is read
     * and written, and entries keep insertion order in ListMap.
     */
    public abstract static class N implements XMLReadable {
        /**
         * Package-private, so that isProcedureName can test keys directly.
         */
        ListMap map;

        public N() {
            this.map = new ListMap();
        }

        public int size() {
            return this.map.size();
        }

        public Iterator getNameIterator() {
            return this.map.keySet().iterator();
        }

        public XMLable getValueByName(String name) {
            return (XMLable) this.map.get(name);
        }

        public void putValueByName(String name, XMLable value) {
            // A null value deletes the name instead of storing null, so this method never leaves a
            // null entry behind.
            if (value == null) {
                this.map.remove(name);
            } else {
                this.map.put(name, value);
            }
        }

        // Renames in place, keeping the entry's position.
        public boolean rename(String oldName, String newName) {
            // Fails without any change when oldName is missing or newName is already taken, so no
            // entry is ever overwritten. Example: with keys a and b, rename(a, b) returns false.
            if (!this.map.containsKey(oldName) || this.map.containsKey(newName)) {
                return false;
            }
            this.map.put(this.map.indexOf(oldName), newName, this.map.get(oldName));
            return true;
        }

        public void removeValueByName(String name) {
            this.map.remove(name);
        }

        public void clearAll() {
            this.map.clear();
        }

        public void writeXML(XMLPrintWriter writer, String connTag) {
            Iterator nameIt = getNameIterator();
            // The parent tag is written only when at least one name exists; names whose value is
            // null are skipped.
            if (nameIt.hasNext()) {
                writer.startTAG(connTag);
                while (nameIt.hasNext()) {
                    String name = (String) nameIt.next();
                    XMLable xmlable = getValueByName(name);
                    if (xmlable != null) {
                        writeXMLableByName(writer, xmlable, name);
                    }
                }
                writer.end();
            }
        }

        protected abstract void writeXMLableByName(XMLPrintWriter writer, XMLable value, String name);

        protected abstract String tagNameOfXMLable();

        protected abstract XMLable readAsXMLable(XMLableReader reader);

        public void readXML(XMLableReader reader) {
            // Only child elements with this map's tag and a name attribute are read; any other
            // element, and any entry whose reader returns null, is skipped without notice.
            if (reader.isChildNode() && reader.getTagName().equals(tagNameOfXMLable())) {
                String name = null;
                String attrName = reader.getAttrAsString("name", null);
                if (attrName != null) {
                    name = attrName;
                }
                if (name != null) {
                    XMLable table = readAsXMLable(reader);
                    if (table != null) {
                        this.map.put(name, table);
                    }
                }
            }
        }
    }
}
