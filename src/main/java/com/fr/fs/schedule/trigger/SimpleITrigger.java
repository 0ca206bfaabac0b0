package com.fr.fs.schedule.trigger;

import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.core.db.tableObject.ColumnSize;
import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import java.sql.Types;

/**
 * Runs a task every so many minutes, a number of times (-1: until its end time).
 */
public class SimpleITrigger extends ITrigger {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "simple";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(SimpleITrigger.class,
            table("fr_schedule_simple_trigger"), createColumns(new FieldColumnMapper[]{
            new CommonFieldColumnMapper("repeatInterval", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("repeatCount", Types.INTEGER, new ColumnSize(10))}));

    /**
     * Minutes between two runs.
     */
    private long repeatInterval = 60;
    /**
     * REPEAT_INDEFINITELY (-1) repeats until the end time, or without end when there is none.
     */
    private int repeatCount = SimpleTrigger.REPEAT_INDEFINITELY;

    public String getTypeName() {
        return TYPE_NAME;
    }

    public Trigger createTrigger() {
        // The minutes are turned into milliseconds, with at least one minute: 60 gives 3,600,000
        // ms, and 0 or less gives 60,000. repeatCount counts repeats after the first run, so 3
        // runs four times.
        return new SimpleTrigger(triggerName(), TRIGGER_GROUP, firstTime(), endTime, repeatCount,
                Math.max(1, repeatInterval) * 60L * 1000L);
    }

    protected void readJSON(JSONObject jo) throws JSONException {
        // Keys missing from the config keep the current values.
        repeatInterval = jo.optLong("repeatInterval", repeatInterval);
        repeatCount = jo.optInt("repeatCount", repeatCount);
    }

    protected void writeJSON(JSONObject jo) throws JSONException {
        jo.put("repeatInterval", repeatInterval);
        jo.put("repeatCount", repeatCount);
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
