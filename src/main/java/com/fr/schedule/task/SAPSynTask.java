package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Types;

/**
 * A timed copy of an SAP table (a transfer of saptransfer.xml, by name) by a cron expression.
 */
public class SAPSynTask extends DAOBean {
    /**
     * Only id, name, transferName and cronExpression are mapped to columns, and each text column
     * holds at most 255 characters.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(SAPSynTask.class,
            new Table("fr_schedule_sap_task"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("transferName", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("cronExpression", Types.VARCHAR, new ColumnSize(255))});

    private String name;
    private String transferName;
    private String cronExpression;

    public SAPSynTask() {
    }

    public static SAPSynTask analyzeJSON(JSONObject jo) throws JSONException {
        SAPSynTask task = new SAPSynTask();
        // A config without "id" gets -1. getString makes a missing name, transferName or
        // cronExpression throw JSONException, so the task is never built half-filled.
        task.setId(jo.optLong("id", -1));
        task.name = jo.getString("name");
        task.transferName = jo.getString("transferName");
        task.cronExpression = jo.getString("cronExpression");
        return task;
    }

    /**
     * Writes the same four keys that analyzeJSON reads, so the output can be fed back to it.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("name", name);
        jo.put("transferName", transferName);
        jo.put("cronExpression", cronExpression);
        return jo;
    }
}
