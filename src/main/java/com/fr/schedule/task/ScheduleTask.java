package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.web.platform.TransmitParameters;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.sql.Types;

/**
 * A schedule task: the template it runs (and how: 0 write, 1 view, 2 analysis), with which
 * parameters, when (its trigger), what it makes of the result (its output), and how often and
 * how long after a failure it runs again.
 */
public class ScheduleTask extends DAOBean implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * The trigger and the output objects are not columns; only triggerType, triggerId and
     * scheduledOutputId are stored. repeatTime and repeatTimes are stored as text of up to 20
     * characters, and the parameters' JSON text as up to 1023.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class,
            new Table("fr_schedule_task"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1023)),
            new CommonFieldColumnMapper("triggerType", Types.VARCHAR, new ColumnSize(20)),
            new CommonFieldColumnMapper("triggerId", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("scheduledOutputId", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("reportletPath", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("showType", Types.INTEGER, new ColumnSize(5)),
            new CommonFieldColumnMapper("transmitParameters", Types.VARCHAR, new ColumnSize(1023)),
            new CommonFieldColumnMapper("repeatTime", Types.VARCHAR, new ColumnSize(20)),
            new CommonFieldColumnMapper("repeatTimes", Types.VARCHAR, new ColumnSize(20)),
            new CommonFieldColumnMapper("counts", Types.INTEGER, new ColumnSize(5))});

    private String name;
    private String description;
    private String triggerType;
    /**
     * Stays -1 while no trigger is set; setITrigger keeps this in step with iTrigger.
     */
    private long triggerId = -1;
    private long scheduledOutputId = -1;
    private String reportletPath;
    /**
     * Defaults to 1, the view mode.
     */
    private int showType = 1;
    /**
     * The parameters, as the JSON text of TransmitParameters.
     */
    private String transmitParameters;
    /**
     * Minutes to wait before running again after a failure.
     */
    private String repeatTime = "0";
    /**
     * How many times to run again after failures (0: never).
     */
    private String repeatTimes = "0";
    private int counts;

    private ITrigger iTrigger;
    private ScheduledOutput scheduledOutput;

    public ScheduleTask() {
    }

    public ScheduleTask(String name, String description, ITrigger iTrigger, TransmitParameters tps, ScheduledOutput output,
                        String reportletPath, int showType, String repeatTime, String repeatTimes) {
        this.name = name;
        this.description = description;
        // Goes through the setters so triggerType, triggerId and scheduledOutputId follow the
        // objects given. Their ids are copied at this call, so a later change of the trigger's or
        // output's id is not seen here.
        setITrigger(iTrigger);
        setTaskParameters(tps);
        setScheduledOutput(output);
        this.reportletPath = reportletPath;
        this.showType = showType;
        this.repeatTime = repeatTime;
        this.repeatTimes = repeatTimes;
    }

    /**
     * The parameters the template runs with.
     */
    public Parameter[] getParametersToArray() {
        // The stored text is parsed again on every call.
        return TransmitParameters.parseString(transmitParameters).getParameters();
    }

    public void setTaskParameters(TransmitParameters tps) {
        // Kept as text so the parameters fit in one column; null clears them.
        this.transmitParameters = tps == null ? null : tps.toString();
    }

    /**
     * A copy to run again: its own output and trigger, the same id.
     */
    public ScheduleTask clone4Exe() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, so the copy keeps the same id, triggerId and
        // scheduledOutputId and maps to the same row. The output and trigger are cloned below so
        // that changes made by one run do not reach the scheduled task.
        ScheduleTask task = (ScheduleTask) super.clone();
        if (scheduledOutput != null) {
            task.scheduledOutput = (ScheduledOutput) scheduledOutput.clone();
        }
        if (iTrigger != null) {
            task.iTrigger = (ITrigger) iTrigger.clone();
        }
        return task;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("name", name);
        jo.put("description", description);
        jo.put("reportletPath", reportletPath);
        jo.put("showType", showType);
        jo.put("repeatTime", repeatTime);
        jo.put("repeatTimes", repeatTimes);
        jo.put("counts", counts);
        // The parameters go out as a JSON array rather than as the stored text.
        jo.put("transmitParameters", TransmitParameters.parseString(transmitParameters).toJSONArray());
        // The trigger and output appear only when they are set; their ids are not written as keys
        // of their own.
        if (iTrigger != null) {
            jo.put("iTrigger", iTrigger.createJSONConfig());
        }
        if (scheduledOutput != null) {
            jo.put("scheduledOutput", scheduledOutput.createJSONConfig());
        }
        return jo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public ITrigger getITrigger() {
        return iTrigger;
    }

    public void setITrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
        // The type name and id are copied now so the mapped columns match the trigger; null sets
        // them to null and -1.
        this.triggerType = iTrigger == null ? null : iTrigger.getTypeName();
        this.triggerId = iTrigger == null ? -1 : iTrigger.getId();
    }

    public String getTriggerType() {
        return triggerType;
    }

    public long getTriggerId() {
        return triggerId;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
        // The id is copied now; null sets it to -1.
        this.scheduledOutputId = scheduledOutput == null ? -1 : scheduledOutput.getId();
    }

    public long getScheduledOutputId() {
        return scheduledOutputId;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(String repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
