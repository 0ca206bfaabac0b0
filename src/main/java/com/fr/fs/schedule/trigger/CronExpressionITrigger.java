package com.fr.fs.schedule.trigger;

import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.core.db.tableObject.ColumnSize;
import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.CronTrigger;
import org.quartz.Trigger;

import java.sql.Types;
import java.text.ParseException;

/**
 * Runs a task by a Quartz cron expression.
 */
public class CronExpressionITrigger extends ITrigger {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "cron";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CronExpressionITrigger.class,
            table("fr_schedule_cron_trigger"), createColumns(new FieldColumnMapper[]{
            new CommonFieldColumnMapper("cronExpression", Types.VARCHAR, new ColumnSize(255))}));

    private String cronExpression;

    public String getTypeName() {
        return TYPE_NAME;
    }

    public Trigger createTrigger() {
        return createCronTrigger(triggerName(), getCronExpression());
    }

    /**
     * A cron trigger between the start (or now) and the end time.
     */
    protected Trigger createCronTrigger(String name, String expression) {
        try {
            // The name and group come from triggerName() and TRIGGER_GROUP, so a trigger made
            // again matches the scheduled one.
            CronTrigger trigger = new CronTrigger(name, TRIGGER_GROUP, expression);
            trigger.setStartTime(firstTime());
            // A null end time means the trigger fires with no end.
            trigger.setEndTime(endTime);
            return trigger;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad cron expression: " + expression);
        }
    }

    protected void readJSON(JSONObject jo) throws JSONException {
        // getString makes a config without cronExpression fail with JSONException.
        // CalendarITrigger reads its own fields instead and builds the expression from them.
        cronExpression = jo.getString("cronExpression");
    }

    protected void writeJSON(JSONObject jo) throws JSONException {
        jo.put("cronExpression", cronExpression);
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }
}
