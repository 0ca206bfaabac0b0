package com.fr.fs.schedule.trigger;

import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.stable.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.quartz.Trigger;

import java.sql.Types;

/**
 * Runs a task at a time of day: every day, on days of the week (1 Sunday .. 7 Saturday) or on
 * days of the month.
 */
public class CalendarITrigger extends CronExpressionITrigger {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "calendar";

    public static final int DAILY = 0;
    public static final int WEEKLY = 1;
    public static final int MONTHLY = 2;

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(CalendarITrigger.class,
            table("fr_schedule_calendar_trigger"), createColumns(new FieldColumnMapper[]{
            new CommonFieldColumnMapper("dateType", Types.INTEGER, new ColumnSize(5)),
            new CommonFieldColumnMapper("days", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("hour", Types.INTEGER, new ColumnSize(5)),
            new CommonFieldColumnMapper("minute", Types.INTEGER, new ColumnSize(5))}));

    private int dateType = DAILY;
    /**
     * The days, comma separated, for the weekly and monthly kinds.
     */
    private String days;
    private int hour;
    private int minute;

    public String getTypeName() {
        return TYPE_NAME;
    }

    /**
     * With hour 8 and minute 30: weekly days "2, 6" give "0 30 8 ? * 2,6", monthly days "1,15"
     * give "0 30 8 1,15 * ?", and daily gives "0 30 8 * * ?". Whitespace is removed because cron
     * fields are split at spaces. The day field that is not used is '?'.
     */
    public String getCronExpression() {
        String head = "0 " + minute + " " + hour + " ";
        if (dateType == WEEKLY && StringUtils.isNotBlank(days)) {
            return head + "? * " + days.replaceAll("\\s", "");
        }
        if (dateType == MONTHLY && StringUtils.isNotBlank(days)) {
            return head + days.replaceAll("\\s", "") + " * ?";
        }
        // Any other dateType, or blank days, runs every day at the given time.
        return head + "* * ?";
    }

    public Trigger createTrigger() {
        return createCronTrigger(triggerName(), getCronExpression());
    }

    protected void readJSON(JSONObject jo) throws JSONException {
        dateType = jo.optInt("dateType", DAILY);
        // A config without days leaves it null, which gives the daily expression.
        days = jo.optString("days", null);
        hour = jo.optInt("hour", 0);
        minute = jo.optInt("minute", 0);
    }

    protected void writeJSON(JSONObject jo) throws JSONException {
        jo.put("dateType", dateType);
        jo.put("days", days);
        jo.put("hour", hour);
        jo.put("minute", minute);
    }
}
