package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Types;

/**
 * Prints the PDF of a run on a printer of the server (by name, or the default one).
 */
public class PrintRWorkbookAction extends AbstractOutputFileAction {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "PrintRWorkbookAction";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class,
            new Table("fr_schedule_print"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("printerName", Types.VARCHAR, new ColumnSize(255))});

    private long id = -1;
    private String printerName;

    /**
     * Only the first PDF of the run is printed. With no PDF the array is empty, and doFileAction
     * then does nothing.
     */
    public File[] getFilesToDealWith(File[] files) {
        File pdf = getPdfFromOutputFile(files);
        return pdf == null ? new File[0] : new File[]{pdf};
    }

    public void doFileAction(File[] files) throws Exception {
        // Returns before looking for a printer, so a run without a PDF does not fail for lack of
        // one.
        if (files == null || files.length == 0) {
            return;
        }
        PrintService service = findPrintService();
        if (service == null) {
            // A named printer that is not found is an error; there is no fallback to the default
            // printer.
            throw new IllegalStateException("No printer" + (printerName == null ? "" : ": " + printerName));
        }
        for (int i = 0; i < files.length; i++) {
            InputStream in = new FileInputStream(files[i]);
            try {
                // AUTOSENSE leaves the document format to the print service.
                Doc doc = new SimpleDoc(in, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
                service.createPrintJob().print(doc, null);
            } finally {
                // The stream is closed even when print throws.
                in.close();
            }
        }
    }

    private PrintService findPrintService() {
        if (StringUtils.isBlank(printerName)) {
            return PrintServiceLookup.lookupDefaultPrintService();
        }
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; i < services.length; i++) {
            // The name must match exactly, case included.
            if (printerName.equals(services[i].getName())) {
                return services[i];
            }
        }
        return null;
    }

    public static PrintRWorkbookAction analyzeJSON(JSONObject jo) throws JSONException {
        PrintRWorkbookAction action = new PrintRWorkbookAction();
        action.id = jo.optLong("id", -1);
        action.printerName = jo.optString("printerName", null);
        return action;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("printerName", printerName);
        return jo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            printerName = reader.getAttrAsString("printerName", printerName);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("printerName", printerName).end();
    }
}
