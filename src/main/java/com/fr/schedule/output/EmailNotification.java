/*
 * Describes how a scheduled report's output files are mailed: the recipients, subject and body,
 * stored in table fr_schedule_email through OBJECT_MAPPER, read from JSON or XML attributes and
 * written back to both forms. Once a schedule has produced files, getFilesToDealWith picks the
 * attachments and doFileAction sends them through the shared EmailManager. If ConfigManager holds
 * no EmailManager, getEmailManager creates one on first use and registers it there. No mail is
 * sent when the recipient is blank.
 */
package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

/**
 * Send the message by email
 */
public class EmailNotification extends AbstractOutputFileAction {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "EmailNotification";

    public static final String TABLE_NAME = "fr_schedule_email";

    /**
     * Maps each field to a column of the same name; id is the primary key and the five text
     * columns are VARCHAR of size 255.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            EmailNotification.class,
            new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true), // id
                    new CommonFieldColumnMapper("toAddress", Types.VARCHAR, "toAddress", new ColumnSize(255), true),  //toAddress
                    new CommonFieldColumnMapper("ccAddress", Types.VARCHAR, "ccAddress", new ColumnSize(255), true),    //ccAddress
                    new CommonFieldColumnMapper("bccAddress", Types.VARCHAR, "bccAddress", new ColumnSize(255), true), //bccAddress
                    new CommonFieldColumnMapper("subject", Types.VARCHAR, "subject", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("bodyContent", Types.VARCHAR, "bodyContent", new ColumnSize(255), true) //bodyContent
            }
    );

    /**
     * The id of the record
     */
    private long id = -1;
    /**
     * To Address of EMail
     */
    private String toAddress = null;
    /**
     * CC Addres of Email
     */
    private String ccAddress = null;
    /**
     * BCC Address of Email
     */
    private String bccAddress = null;
    /**
     * The Subject of Email
     */
    private String subject;
    /**
     * The bodyContent
     */
    private String bodyContent;

    public EmailNotification() {
    }

    /**
     * The id stays at -1 until it is set.
     */
    public EmailNotification(String toAddress, String ccAddress,
                             String bccAddress, String subject, String bodyContent) {
        this.toAddress = toAddress;
        this.ccAddress = ccAddress;
        this.bccAddress = bccAddress;
        this.subject = subject;
        this.bodyContent = bodyContent;
    }

    /**
     * To JOSN config
     *
     * @return JSON config
     * @throws JSONException
     */
    public JSONObject createJSONConfig() throws JSONException {
        // With org.json, a null value such as an unset ccAddress leaves its key out of the object;
        // the body is never null here because getBodyContent returns "".
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("toAddress", getToAddress());
        jo.put("ccAddress", getCcAddress());
        jo.put("bccAddress", getBccAddress());
        jo.put("subject", getSubject());
        jo.put("bodyContent", getBodyContent());

        return jo;
    }

    /**
     * Analyze the jsonString and get the EmailNotification
     *
     * @param jsonObj The json string need be analyzed
     * @return EmailNotification
     */
    public static EmailNotification analyzeJSON(JSONObject jsonObj) {
        EmailNotification emailNo = null;
        try {
            // An id means the stored record is loaded through the DAO session and its fields are
            // overwritten in memory; nothing is saved here.
            if (jsonObj.has("id")) {
                emailNo = (EmailNotification) ScheduleContext.createDAOSession()
                        .load(EmailNotification.class, jsonObj.getLong("id"));
            } else {
                emailNo = new EmailNotification();
            }
            // All five keys must be present; a missing one throws JSONException, which is logged
            // and gives null.
            String toAdd = jsonObj.getString("toAddress");
            String ccAdd = jsonObj.getString("ccAddress");
            String bccAdd = jsonObj.getString("bccAddress");
            String subject = jsonObj.getString("subject");
            String bodyC = jsonObj.getString("bodyContent");
            try {
                // Only subject and body go through CodeUtils.cjkDecode; if either call throws,
                // both go back to the raw JSON strings.
                subject = CodeUtils.cjkDecode(subject);
                bodyC = CodeUtils.cjkDecode(bodyC);
            } catch (Exception e) {
                subject = jsonObj.getString("subject");
                bodyC = jsonObj.getString("bodyContent");
            }
            emailNo.setToAddress(toAdd);
            emailNo.setCcAddress(ccAdd);
            emailNo.setBccAddress(bccAdd);
            emailNo.setSubject(subject);
            emailNo.setBodyContent(bodyC);

            return emailNo;
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Sen the email with the report(ReportletPath).
     *
     * @param files The files
     * @throws EmailException
     */
    public void sendEmail(File[] files) throws EmailException {
        // A null or blank toAddress sends nothing and raises no error.
        if (StringUtils.isNotBlank(getToAddress())) {
            try {
                EmailManager em = getEmailManager();
                if (em == null) {
                    throw new EmailException("Email Manager is not Configed!");
                }
                // CC, BCC, subject and body come from this object, with the body as "" when unset.
                em.send(getToAddress(), getCcAddress(), getBccAddress(), getSubject(), getBodyContent(), files);
            } catch (MessagingException me) {
                // MessagingException is wrapped so callers deal with one exception type.
                throw new EmailException(me);
            }
        }
    }

    /**
     * Select the file that will be dealed with
     *
     * @param files OutputFiles
     * @return The file will be dealed with
     */
    public File[] getFilesToDealWith(File[] files) {
        // Gathers at most one file each of the CPR, PDF, Word and Excel kinds, in that order,
        // using inherited helpers that are each called twice. For example, output with a PDF and
        // an Excel file gives [pdf, excel].
        List fileList = new ArrayList();
        if (getCprFromOutputFile(files) != null) {
            fileList.add(getCprFromOutputFile(files));
        }
        if (getPdfFromOutputFile(files) != null) {
            fileList.add(getPdfFromOutputFile(files));
        }
        if (getWordFromOutputFile(files) != null) {
            fileList.add(getWordFromOutputFile(files));
        }
        if (getExcelFromOutputFile(files) != null) {
            fileList.add(getExcelFromOutputFile(files));
        }

        return (File[]) fileList.toArray(new File[fileList.size()]);
    }

    /**
     * DoFileAction
     *
     * @param files OutputFiles
     * @throws Exception
     */
    public void doFileAction(File[] files) throws Exception {
        // A send failure is logged here and then rethrown, so the caller still sees it.
        try {
            sendEmail(files);
        } catch (EmailException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Sends to the given address instead of toAddress but keeps this object's CC, BCC, subject and
     * body; a blank address sends nothing.
     */
    public void doFileAction(File[] files, String recepientEmail) throws EmailException {
        if (StringUtils.isNotBlank(recepientEmail)) {
            try {
                EmailManager em = getEmailManager();
                if (em == null) {
                    throw new EmailException("Email Manager is not Configed!");
                }
                em.send(
                        recepientEmail,
                        getCcAddress(),
                        getBccAddress(),
                        getSubject(),
                        getBodyContent(),
                        files);
            } catch (MessagingException me) {
                throw new EmailException(me);
            }
        }
    }

    public static EmailManager getEmailManager() {
        // A new EmailManager is stored in ConfigManager, so later calls here reuse it.
        EmailManager em = ConfigManager.getInstance().getEmailManager();
        if (em == null) {
            em = new EmailManager();
            ConfigManager.getInstance().setEmailManager(em);
        }
        return em;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setCcAddress(String ccAddress) {
        this.ccAddress = ccAddress;
    }

    public String getCcAddress() {
        return ccAddress;
    }

    public void setBccAddress(String bccAddress) {
        this.bccAddress = bccAddress;
    }

    public String getBccAddress() {
        return bccAddress;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getBodyContent() {
        // Null comes back as "" so createJSONConfig and send get a non-null body; writeXML reads
        // the field directly and still sees null.
        if (bodyContent == null) {
            return "";
        }
        return bodyContent;
    }

    public void readXML(XMLableReader reader) {
        // Only attributes are read; an absent attribute keeps the current value, so reading onto
        // an existing object merges rather than clears.
        if (reader.isAttr()) {
            String toAdd = reader.getAttrAsString("toAddress", null);
            if (toAdd != null) {
                this.setToAddress(toAdd);
            }

            String ccAdd = reader.getAttrAsString("ccAddress", null);
            if (ccAdd != null) {
                this.setCcAddress(ccAdd);
            }

            String bccAdd = reader.getAttrAsString("bccAddress", null);
            if (bccAdd != null) {
                this.setBccAddress(bccAdd);
            }

            String subject = reader.getAttrAsString("subject", null);
            if (subject != null) {
                this.setSubject(subject);
            }

            String bodyC = reader.getAttrAsString("bodyContent", null);
            if (bodyC != null) {
                this.setBodyContent(bodyC);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The id is not written, so XML holds only the addresses and the text and not the database
        // key.
        writer.startTAG(XML_TAG).attr("toAddress", this.toAddress).attr("ccAddress", this.ccAddress).attr(
                "bccAddress", this.bccAddress).attr("subject",
                this.subject).attr("bodyContent", this.bodyContent).end();
    }

    public boolean equals(Object obj) {
        // Only the three address fields are compared; two notifications with the same recipients
        // are equal even if id, subject or body differ.
        if (!(obj instanceof EmailNotification)) {
            return false;
        }
        EmailNotification emailNo = (EmailNotification) obj;

        return ComparatorUtils.equals(emailNo.getBccAddress(), this
                .getBccAddress())
                && ComparatorUtils.equals(emailNo.getCcAddress(), this
                .getCcAddress())
                && ComparatorUtils.equals(emailNo.getToAddress(), this
                .getToAddress());
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
