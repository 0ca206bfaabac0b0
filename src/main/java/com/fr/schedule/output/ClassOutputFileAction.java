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

import java.io.File;
import java.sql.Types;

/**
 * Hands the files of a run to a class of the user's, which implements OutputFileAction.
 */
public class ClassOutputFileAction extends AbstractOutputFileAction {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ClassOutputFileAction";

    /**
     * One row per action: the id and a class name of up to 255 characters.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ClassOutputFileAction.class,
            new Table("fr_schedule_class_action"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("className", Types.VARCHAR, new ColumnSize(255))});

    private long id = -1;
    private String className;

    public ClassOutputFileAction() {
    }

    public ClassOutputFileAction(String className) {
        this.className = className;
    }

    public void doFileAction(File[] files) throws Exception {
        // With no class named there is nothing to do, and this is not an error.
        if (StringUtils.isBlank(className)) {
            return;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The context loader comes first, so classes of the web application are found. The name is
        // trimmed of stray spaces, and the class is initialized at once.
        Class actionClass = Class.forName(className.trim(), true, loader == null ? getClass().getClassLoader() : loader);
        // A new instance on every run, so the class needs a public no-argument constructor.
        Object action = actionClass.newInstance();
        if (!(action instanceof OutputFileAction)) {
            throw new ClassCastException(className + " is not an OutputFileAction");
        }
        OutputFileAction ofa = (OutputFileAction) action;
        // The user class picks its own files from those of the run.
        ofa.doFileAction(ofa.getFilesToDealWith(files));
    }

    public static ClassOutputFileAction analyzeJSON(JSONObject jo) throws JSONException {
        // className is required; getString throws when it is missing.
        ClassOutputFileAction action = new ClassOutputFileAction(jo.getString("className"));
        // A missing id gives -1, as a new object has.
        action.id = jo.optLong("id", -1);
        return action;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("className", className);
        return jo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            className = reader.getAttrAsString("className", className);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("className", className).end();
    }
}
