package com.fr.dav;

import com.fr.base.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The XML that the remote designer and the server send each other: connections, table data,
 * stored procedures, file nodes and lists of names.
 */
public class DavXMLUtils {

    private DavXMLUtils() {
    }

    /**
     * Every reader below goes through here, so a stream with no XML fails as an IOException, not a
     * null pointer.
     */
    private static XMLableReader reader(InputStream in) throws IOException {
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        // createXMLableReader can give null.
        if (reader == null) {
            throw new IOException("The request holds no XML document");
        }
        return reader;
    }

    /**
     * Reads &lt;Connection class="..."&gt;.
     */
    public static Connection readXMLDatabaseConnection(InputStream in) throws IOException {
        return DataXMLUtils.readXMLConnection(reader(in));
    }

    /**
     * Reads &lt;TableData class="..."&gt;.
     */
    public static TableData readXMLTableData(InputStream in) throws IOException {
        return DataXMLUtils.readXMLTableData(reader(in));
    }

    /**
     * Reads &lt;StoreProcedure&gt;.
     */
    public static StoreProcedure readXMLStoreProcedure(InputStream in) throws IOException {
        StoreProcedure procedure = new StoreProcedure();
        // The procedure is filled in place from the stream's root element.
        reader(in).readXMLObject(procedure);
        return procedure;
    }

    /**
     * Gives <Schemas><Schema name="..."/>...</Schemas>.
     */
    public static void writeXMLFileSchema(String[] schemas, OutputStream out) {
        writeXMLNames("Schemas", "Schema", schemas, out);
    }

    public static void writeXMLSPColumns(String[] columns, OutputStream out) {
        writeXMLNames("Columns", "Column", columns, out);
    }

    /**
     * &lt;tag&gt;&lt;itemTag name="..."/&gt;...&lt;/tag&gt;
     */
    public static void writeXMLNames(String tag, String itemTag, String[] names, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG(tag);
        // A null array still writes the empty outer tag.
        for (int i = 0; names != null && i < names.length; i++) {
            writer.startTAG(itemTag).attr("name", names[i]).end();
        }
        writer.end();
        // Flushed but not closed: the stream stays the caller's to close.
        writer.flush();
    }

    /**
     * &lt;FileNodes&gt;&lt;FileNode envPath= isDir= lock= userID=/&gt;...
     */
    public static void writeXMLFileNodes(FileNode[] nodes, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("FileNodes");
        // Unlike writeXMLNames, nodes must not be null.
        for (int i = 0; i < nodes.length; i++) {
            writer.startTAG("FileNode").attr("envPath", nodes[i].getEnvPath()).attr("isDir", nodes[i].isDirectory());
            // A missing lock or user id leaves its attribute out, so a reader finds it absent.
            if (nodes[i].getLock() != null) {
                writer.attr("lock", nodes[i].getLock());
            }
            if (nodes[i].getUserID() != null) {
                writer.attr("userID", nodes[i].getUserID());
            }
            writer.end();
        }
        writer.end();
        writer.flush();
    }

    /**
     * A single table data is still written inside TableDataList, the same shape as the array form.
     */
    public static void writeXMLFileTableData(TableData tableData, OutputStream out) throws Exception {
        writeXMLFileTableDataArray(new TableData[]{tableData}, out);
    }

    /**
     * &lt;TableDataList&gt;&lt;TableData&gt;&lt;Column name=/&gt;...&lt;Row&gt;&lt;V&gt;text&lt;/V&gt;...
     */
    public static void writeXMLFileTableDataArray(TableData[] tableDatas, OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("TableDataList");
        for (int i = 0; i < tableDatas.length; i++) {
            // Each model is built with a new Calculator holding no parameter values.
            DataModel model = tableDatas[i].createDataModel(Calculator.createCalculator());
            writer.startTAG("TableData");
            int columnCount = model.getColumnCount();
            for (int c = 0; c < columnCount; c++) {
                writer.startTAG("Column").attr("name", model.getColumnName(c)).end();
            }
            for (int r = 0; r < model.getRowCount(); r++) {
                writer.startTAG("Row");
                for (int c = 0; c < columnCount; c++) {
                    Object value = model.getValueAt(r, c);
                    // A null cell is written as empty text, so on reading it cannot be told from
                    // "".
                    writer.startTAG("V").textNode(value == null ? "" : value.toString()).end();
                }
                writer.end();
            }
            writer.end();
            // The model is released only after all its rows are written.
            model.release();
        }
        writer.end();
        writer.flush();
    }

}
