package com.fr.data.impl.sap;

import com.fr.base.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

/**
 * The SAP tables that the server copies into databases on a timer, by name, kept in
 * saptransfer.xml of the resources.
 */
public class SAPTransferManager extends XMLFileManager {
    private static SAPTransferManager instance;

    private ListMap transfers = new ListMap();

    /**
     * The manager is created and read from its file on the first call only. The lock keeps two
     * callers from making two instances.
     */
    public static synchronized SAPTransferManager getInstance() {
        if (instance == null) {
            instance = new SAPTransferManager();
            instance.readXMLFile();
        }
        return instance;
    }

    /**
     * Reads the uploaded file into a new manager, which replaces the current one and is written
     * back to the resources.
     */
    public static synchronized void readInputStream(InputStream input) throws Exception {
        // The stream is read into a fresh manager. A failing read throws before the current
        // instance is replaced. The file is written back only when an environment provider exists.
        SAPTransferManager manager = new SAPTransferManager();
        XMLTools.readInputStreamXML(manager, input);
        instance = manager;
        if (GeneralContext.getEnvProvider() != null) {
            GeneralContext.getEnvProvider().writeResource(manager);
        }
    }

    public String fileName() {
        return "saptransfer.xml";
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            TableData tableData = DataXMLUtils.readXMLTableData(reader);
            // Entries with no name or no readable table data are skipped.
            if (name != null && tableData != null) {
                transfers.put(name, tableData);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SAPTransferManager");
        // Entries are written in the ListMap's key order, each with its name.
        for (Iterator it = transfers.keySet().iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            DataXMLUtils.writeXMLTableData(writer, (TableData) transfers.get(name), name);
        }
        writer.end();
    }
}
