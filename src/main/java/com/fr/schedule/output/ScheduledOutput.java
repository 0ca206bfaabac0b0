package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.base.FRContext;
import com.fr.io.exporter.ExcelExporter;
import com.fr.main.AbstractFineBook;
import com.fr.io.exporter.PDFExporter2;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.stable.xml.XMLPrintWriter;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * What a schedule task makes of its runs: the formats of the files it saves, where it saves them,
 * per-user results and mails, and the output actions on the files.
 */
public class ScheduledOutput implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Bit flags, and formats is their sum: CPR + PDF = 3 saves a .cpr and a .pdf.
     */
    public static final int CPR = 1;
    public static final int PDF = 2;
    public static final int EXCEL = 4;
    public static final int WORD = 8;

    /**
     * Only the id of the action list is stored here; the list has a table of its own.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduledOutput.class,
            new Table("fr_schedule_output"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("formats", Types.INTEGER, new ColumnSize(10)),
            new CommonFieldColumnMapper("fileRepository", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("fileActionListId", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("createCPRByUsername", Types.BOOLEAN, "isCreateCPRByUsername", new ColumnSize(20), true),
            new CommonFieldColumnMapper("sendEmailByUsername", Types.BOOLEAN, "isSendEmailByUsername", new ColumnSize(20), true),
            new CommonFieldColumnMapper("usernames", Types.VARCHAR, new ColumnSize(2047))});

    private long id = -1;
    /**
     * The formats, a sum of CPR, PDF, EXCEL and WORD.
     */
    private int formats = CPR;
    /**
     * The folder the results are saved in; blank: the schedule folder of the server's home.
     */
    private String fileRepository;
    private long fileActionListId = -1;
    private boolean createCPRByUsername;
    private boolean sendEmailByUsername;
    /**
     * The users that get results of their own, comma separated.
     */
    private String usernames;

    private FileActionList outputFileActionList = new FileActionList();

    public ScheduledOutput() {
    }

    public static ScheduledOutput analyzeJSON(JSONObject jo) throws JSONException {
        ScheduledOutput output = new ScheduledOutput();
        output.id = jo.optLong("id", -1);
        // A missing formats gives CPR alone, as a new output has.
        output.formats = jo.optInt("formats", CPR);
        output.fileRepository = jo.optString("fileRepository", null);
        output.createCPRByUsername = jo.optBoolean("isCreateCPRByUsername", false);
        output.sendEmailByUsername = jo.optBoolean("isSendEmailByUsername", false);
        output.usernames = jo.optString("usernames", null);
        if (jo.has("fileActionList")) {
            // Set through the setter, so fileActionListId takes the list's id.
            output.setOutputFileActionList(FileActionList.analyzeJSON(jo.getJSONObject("fileActionList")));
        }
        return output;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("formats", formats);
        jo.put("fileRepository", fileRepository);
        jo.put("isCreateCPRByUsername", createCPRByUsername);
        jo.put("isSendEmailByUsername", sendEmailByUsername);
        jo.put("usernames", usernames);
        if (outputFileActionList != null) {
            jo.put("fileActionList", outputFileActionList.createJSONConfig());
        }
        return jo;
    }

    /**
     * Makes the action list hold the actions that it keeps.
     */
    public void synFileActionList() {
        // A null list is replaced by an empty one, so callers can use the list after this.
        if (outputFileActionList == null) {
            outputFileActionList = new FileActionList();
        }
        outputFileActionList.synchronize();
    }

    /**
     * Saves the paged result in each format of the task as dir/name.suffix; returns the files.
     */
    public File[] exportReportFiles(PageWorkBook book, String name, File dir) throws Exception {
        return exportFiles(book, name, dir);
    }

    /**
     * Saves the analysis result in each format of the task as dir/name.suffix; returns the files.
     */
    public File[] exportAnalyReportFiles(AnalyWorkBook book, String name, File dir) throws Exception {
        return exportFiles(book, name, dir);
    }

    private File[] exportFiles(ResultWorkBook book, String name, File dir) throws Exception {
        // Makes the folder if it is missing. The result is not checked, so a folder that cannot be
        // made shows up as a failure of the first FileOutputStream.
        dir.mkdirs();
        List files = new ArrayList();
        if (hasFormat(CPR)) {
            // An existing file of the same name is overwritten.
            File file = new File(dir, name + ".cpr");
            OutputStream out = new FileOutputStream(file);
            try {
                // the result book as a whole WorkBook document
                XMLPrintWriter writer = XMLPrintWriter.create(out);
                // The tag around book.writeXML makes the file a whole book document.
                writer.startTAG(AbstractFineBook.XML_TAG);
                book.writeXML(writer);
                writer.end();
                writer.flush();
            } finally {
                // Closed even when writing fails; the exception then leaves the method, and files
                // written before it stay in the folder.
                out.close();
            }
            files.add(file);
        }
        if (hasFormat(PDF)) {
            File file = new File(dir, name + ".pdf");
            OutputStream out = new FileOutputStream(file);
            try {
                new PDFExporter2().export(out, book);
            } finally {
                out.close();
            }
            files.add(file);
        }
        if (hasFormat(EXCEL)) {
            // Excel output always gets the .xls suffix.
            File file = new File(dir, name + ".xls");
            OutputStream out = new FileOutputStream(file);
            try {
                new ExcelExporter().export(out, book);
            } finally {
                out.close();
            }
            files.add(file);
        }
        if (hasFormat(WORD)) {
            // no Word exporter in this server
            FRContext.getLogger().error("[Schedule] Word output is not supported: " + name);
        }
        // Files come in the order cpr, pdf, xls. A formats value of 0 gives an empty array, and
        // the folder is still made.
        return (File[]) files.toArray(new File[files.size()]);
    }

    public boolean hasFormat(int format) {
        // True when any bit of format is set, so a combined mask tests for either format.
        return (formats & format) != 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFormats() {
        return formats;
    }

    public void setFormats(int formats) {
        this.formats = formats;
    }

    public String getFileRepository() {
        return fileRepository;
    }

    public void setFileRepository(String fileRepository) {
        this.fileRepository = fileRepository;
    }

    public FileActionList getOutputFileActionList() {
        return outputFileActionList;
    }

    public void setOutputFileActionList(FileActionList list) {
        this.outputFileActionList = list;
        // The id is taken from the list now; an id the list is given later is not seen here.
        this.fileActionListId = list == null ? -1 : list.getId();
    }

    public long getFileActionListId() {
        return fileActionListId;
    }

    public boolean isCreateCPRByUsername() {
        return createCPRByUsername;
    }

    public void setCreateCPRByUsername(boolean createCPRByUsername) {
        this.createCPRByUsername = createCPRByUsername;
    }

    public boolean isSendEmailByUsername() {
        return sendEmailByUsername;
    }

    public void setSendEmailByUsername(boolean sendEmailByUsername) {
        this.sendEmailByUsername = sendEmailByUsername;
    }

    public String getUsernames() {
        return usernames;
    }

    public void setUsernames(String usernames) {
        this.usernames = usernames;
    }

    /**
     * A copy with its own action list (the actions themselves are shared).
     */
    public Object clone() throws CloneNotSupportedException {
        ScheduledOutput output = (ScheduledOutput) super.clone();
        if (outputFileActionList != null) {
            output.outputFileActionList = (FileActionList) outputFileActionList.clone();
        }
        return output;
    }
}
