package com.fr.fs.schedule.trigger;

import org.json.JSONException;

/**
 * Makes the trigger of a kind from its name (a task config's recurrenceType).
 */
public class TriggerFactory {
    /**
     * KINDS and NAMES pair up by index. A new kind goes into both arrays at the same position.
     */
    private static final Class[] KINDS = {OnceITrigger.class, SimpleITrigger.class, CalendarITrigger.class,
            CronExpressionITrigger.class};
    private static final String[] NAMES = {OnceITrigger.TYPE_NAME, SimpleITrigger.TYPE_NAME, CalendarITrigger.TYPE_NAME,
            CronExpressionITrigger.TYPE_NAME};

    private TriggerFactory() {
    }

    /**
     * A new trigger of the kind; an unknown name is an error of the config (JSONException).
     */
    public static ITrigger createTriggerByName(String name) throws JSONException {
        for (int i = 0; i < NAMES.length; i++) {
            // Names match ignoring case. A null name matches none and ends in the JSONException.
            if (NAMES[i].equalsIgnoreCase(name)) {
                try {
                    // Each kind needs a public constructor that takes no arguments.
                    return (ITrigger) KINDS[i].newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
        }
        throw new JSONException("Unknown trigger kind: " + name);
    }
}
