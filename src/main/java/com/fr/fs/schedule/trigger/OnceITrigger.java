package com.fr.fs.schedule.trigger;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import org.json.JSONObject;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * Runs a task once, at once or at its start time.
 */
public class OnceITrigger extends ITrigger {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_NAME = "once";

    /**
     * A once trigger has no columns of its own, only the common ones.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(OnceITrigger.class,
            table("fr_schedule_once_trigger"), createColumns(new FieldColumnMapper[0]));

    public OnceITrigger() {
    }

    public String getTypeName() {
        return TYPE_NAME;
    }

    public Trigger createTrigger() {
        // With no repeat count, the Quartz SimpleTrigger fires once, at firstTime(). The end time
        // is not used.
        return new SimpleTrigger(triggerName(), TRIGGER_GROUP, firstTime());
    }

    protected void readJSON(JSONObject jo) {
    }

    protected void writeJSON(JSONObject jo) {
    }
}
