package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The output actions of a task, in the order mail, FTP, print, class; the row keeps the id of
 * each action (-1: none) and the list holds the actions that are set.
 */
public class FileActionList extends ArrayList {
    private static final long serialVersionUID = 1L;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class,
            new Table("fr_schedule_fileactionlist"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("emailId", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("ftpId", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("printId", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("classId", Types.BIGINT, new ColumnSize(20))});

    private long id = -1;
    private long emailId = -1;
    private long ftpId = -1;
    private long printId = -1;
    private long classId = -1;

    private EmailNotification emailNotification;
    private FTPTransmission ftpTransmission;
    private PrintRWorkbookAction printAction;
    private ClassOutputFileAction classAction;

    public FileActionList() {
    }

    /**
     * Makes the list hold the actions that are set.
     */
    public void synchronize() {
        // Rebuilt from nothing, so a cleared action leaves the list and the order stays mail, FTP,
        // print, class, whatever order the setters ran in.
        clear();
        if (emailNotification != null) {
            add(emailNotification);
        }
        if (ftpTransmission != null) {
            add(ftpTransmission);
        }
        if (printAction != null) {
            add(printAction);
        }
        if (classAction != null) {
            add(classAction);
        }
    }

    public static FileActionList analyzeJSON(JSONObject jo) throws JSONException {
        FileActionList list = new FileActionList();
        // The fields below are set directly, so emailId and the other ids keep -1 here; only the
        // setters copy an action's id.
        list.id = jo.optLong("id", -1);
        if (jo.has("emailNotification")) {
            list.emailNotification = EmailNotification.analyzeJSON(jo.getJSONObject("emailNotification"));
        }
        if (jo.has("ftpTransmission")) {
            list.ftpTransmission = FTPTransmission.analyzeJSON(jo.getJSONObject("ftpTransmission"));
        }
        if (jo.has("printAction")) {
            list.printAction = PrintRWorkbookAction.analyzeJSON(jo.getJSONObject("printAction"));
        }
        if (jo.has("classAction")) {
            list.classAction = ClassOutputFileAction.analyzeJSON(jo.getJSONObject("classAction"));
        }
        // Without this the list itself would stay empty even though the fields are set.
        list.synchronize();
        return list;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        if (emailNotification != null) {
            jo.put("emailNotification", emailNotification.createJSONConfig());
        }
        if (ftpTransmission != null) {
            jo.put("ftpTransmission", ftpTransmission.createJSONConfig());
        }
        if (printAction != null) {
            jo.put("printAction", printAction.createJSONConfig());
        }
        if (classAction != null) {
            jo.put("classAction", classAction.createJSONConfig());
        }
        return jo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public EmailNotification getEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
        // The id is taken at this point; an id the action is given later is not seen here.
        this.emailId = emailNotification == null ? -1 : emailNotification.getId();
        // Each setter rebuilds the list, so anything added to the list directly is lost on the
        // next set.
        synchronize();
    }

    public FTPTransmission getFtpTransmission() {
        return ftpTransmission;
    }

    public void setFtpTransmission(FTPTransmission ftpTransmission) {
        this.ftpTransmission = ftpTransmission;
        this.ftpId = ftpTransmission == null ? -1 : ftpTransmission.getId();
        synchronize();
    }

    public PrintRWorkbookAction getPrintAction() {
        return printAction;
    }

    public void setPrintAction(PrintRWorkbookAction printAction) {
        this.printAction = printAction;
        this.printId = printAction == null ? -1 : printAction.getId();
        synchronize();
    }

    public ClassOutputFileAction getClassAction() {
        return classAction;
    }

    public void setClassAction(ClassOutputFileAction classAction) {
        this.classAction = classAction;
        this.classId = classAction == null ? -1 : classAction.getId();
        synchronize();
    }

    public long getEmailId() {
        return emailId;
    }

    public long getFtpId() {
        return ftpId;
    }

    public long getPrintId() {
        return printId;
    }

    public long getClassId() {
        return classId;
    }

    /**
     * super.clone copies the elements and fields by reference; synchronize then rebuilds the
     * elements from the fields.
     */
    public Object clone() {
        FileActionList list = (FileActionList) super.clone();
        list.synchronize();
        return list;
    }
}
