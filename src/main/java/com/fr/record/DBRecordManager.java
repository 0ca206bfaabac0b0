package com.fr.record;

import java.util.Timer;

/**
 * Keeps the records of the server (visits, prints, exports) that go to a database; the timer
 * that writes them runs only while such records are kept, and the engine cancels it on stop.
 */
public class DBRecordManager {

    /**
     * The timer that writes the kept records, or null while none runs.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;

    private DBRecordManager() {
    }
}
