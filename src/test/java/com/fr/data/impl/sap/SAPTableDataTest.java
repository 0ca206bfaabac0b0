package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import com.sap.conn.jco.rt.AbapFunctionTemplate;
import com.sap.conn.jco.rt.AbstractMetaData;
import com.sap.conn.jco.rt.DefaultTable;
import com.sap.conn.jco.rt.RfcDestination;
import org.junit.Test;

import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * SAP table data reads a table through the SAP stand-in, over a SAP connection of the server.
 */
public class SAPTableDataTest {

    /**
     * Three customers, two of them in cities starting with "Ber".
     */
    private static DefaultTable customers() {
        DefaultTable t = new DefaultTable(new AbstractMetaData().add("KUNNR", "CHAR").add("NAME1", "CHAR").add("CITY", "CHAR"));
        String[][] rows = {{"100", "Acme", "Berlin"}, {"200", "Bolt", "Paris"}, {"300", "Crane", "Bern"}};
        for (int i = 0; i < rows.length; i++) {
            // appendRow makes a new current row, which setValue fills by column index.
            t.appendRow();
            for (int c = 0; c < 3; c++) {
                t.setValue(c, rows[i][c]);
            }
        }
        return t;
    }

    @Test
    public void sapTableDataReadsATable() throws Exception {
        RfcDestination dev = RfcDestination.getDestination("DEV");
        // The function imports CITY and exports table CUSTOMERS with only KUNNR and NAME1.
        dev.addFunctionTemplate(new AbapFunctionTemplate("BAPI_CUSTOMER_GETLIST",
                new AbstractMetaData().add("CITY", "CHAR"),
                new AbstractMetaData().add("CUSTOMERS", new AbstractMetaData().add("KUNNR", "CHAR").add("NAME1", "CHAR"))));
        // The rows carry three columns, but only the two in the CUSTOMERS metadata reach the data
        // model.
        dev.addFunctionRows("BAPI_CUSTOMER_GETLIST", "CUSTOMERS", customers());
        dev.addTable("KNA1", customers());
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("sap").toString()));
        // The template names its connection "sap", so it must be registered under that name.
        DatasourceManager.getInstance().putConnection("sap", new SAPDatabaseConnection("DEV"));

        // the BAPI's table, with an import condition, as a template holds it
        TableData td = DataXMLUtils.readXMLTableData(XMLableReader.createXMLableReader(new StringReader("<TableData class=\"com.fr.data.impl.sap.SAPTableData\">"
                + "<SAPAttr connection=\"sap\" function=\"BAPI_CUSTOMER_GETLIST\" table=\"CUSTOMERS\"/>"
                + "<Condition name=\"CITY\" value=\"Ber*\"/></TableData>")));
        DataModel dm = td.createDataModel(Calculator.createCalculator());
        assertEquals(2, dm.getColumnCount());
        assertEquals("NAME1", dm.getColumnName(1));
        assertEquals(2, dm.getRowCount());
        assertEquals("Acme", dm.getValueAt(0, 1));
        assertEquals("300", dm.getValueAt(1, 0));

        // a transparent table, read with RFC_READ_TABLE
        List rows = new ArrayList();
        // Rows come back as String arrays holding the requested fields in the order asked.
        SAPUtilsJDK5.getTransparentTable("sap", "KNA1", new String[]{"CITY = 'Paris'"}, new String[]{"NAME1", "CITY"}, rows);
        assertEquals(1, rows.size());
        assertArrayEquals(new String[]{"Bolt", "Paris"}, (String[]) rows.get(0));
        // All columns of KNA1, in the table's own order.
        assertArrayEquals(new String[]{"KUNNR", "NAME1", "CITY"}, SAPUtilsJDK5.getTransparentTableColumnNames("sap", "KNA1"));
    }
}
