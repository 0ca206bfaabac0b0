package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.Trigger;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * When a schedule task runs: kept in the table of its kind, it makes the Quartz trigger of the task.
 */
public abstract class ITrigger extends DAOBean implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * The trigger starts at once.
     */
    public static final long START_NOW = 1L;
    /**
     * The trigger starts at its start time.
     */
    public static final long START_AT_TIME = 2L;

    public static final String TRIGGER_GROUP = "FRScheduleTrigger";

    /**
     * New triggers start at once.
     */
    protected long startType = START_NOW;
    protected Date startTime;
    protected Date endTime;

    /**
     * The columns every trigger kind has, and the given ones of the kind.
     */
    protected static FieldColumnMapper[] createColumns(FieldColumnMapper[] own) {
        // The common columns come first and the kind's own columns after them, so every kind's
        // table starts with id, startType, startTime and endTime.
        List list = new ArrayList(Arrays.asList(new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
                new CommonFieldColumnMapper("startType", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, new ColumnSize(20)),
                new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, new ColumnSize(20))}));
        list.addAll(Arrays.asList(own));
        return (FieldColumnMapper[]) list.toArray(new FieldColumnMapper[list.size()]);
    }

    protected static Table table(String name) {
        return new Table(name);
    }

    /**
     * The name the trigger kind has in a task's config (its recurrenceType).
     */
    public abstract String getTypeName();

    /**
     * The Quartz trigger of this one. Its name and group come from the kind and the id, so that a
     * trigger made again from the same ITrigger finds the one that was scheduled.
     */
    public abstract Trigger createTrigger();

    /**
     * Reads the settings of the kind from a task's trigger config.
     */
    protected abstract void readJSON(JSONObject jo) throws JSONException;

    protected abstract void writeJSON(JSONObject jo) throws JSONException;

    /**
     * Fills this trigger from its config and returns it.
     */
    public ITrigger analyzeJSON(JSONObject jo) throws JSONException {
        // id and startType keep their values when the config lacks them. startTime and endTime are
        // cleared when it lacks them, so the config replaces both.
        if (jo.has("id")) {
            setId(jo.getLong("id"));
        }
        if (jo.has("startType")) {
            startType = jo.getLong("startType");
        }
        startTime = jo.has("startTime") ? new Date(jo.getLong("startTime")) : null;
        endTime = jo.has("endTime") ? new Date(jo.getLong("endTime")) : null;
        readJSON(jo);
        return this;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // recurrenceType is written for TriggerFactory to make the same kind again; analyzeJSON
        // does not read it.
        jo.put("id", getId());
        jo.put("recurrenceType", getTypeName());
        jo.put("startType", startType);
        if (startTime != null) {
            // Times are written as epoch milliseconds, the form analyzeJSON reads.
            jo.put("startTime", startTime.getTime());
        }
        if (endTime != null) {
            jo.put("endTime", endTime.getTime());
        }
        writeJSON(jo);
        return jo;
    }

    protected String triggerName() {
        // A SimpleITrigger of id 12 is named "simple_12". Kinds kept in different tables can share
        // an id, and the name still tells them apart.
        return getTypeName() + "_" + getId();
    }

    /**
     * When the trigger first fires: now, or its start time.
     */
    protected Date firstTime() {
        // A START_AT_TIME trigger without a start time starts now. "Now" is taken on each call, so
        // a trigger made again later starts later.
        if (startType == START_AT_TIME && startTime != null) {
            return startTime;
        }
        return new Date();
    }

    public long getStartType() {
        return startType;
    }

    public void setStartType(long startType) {
        this.startType = startType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
