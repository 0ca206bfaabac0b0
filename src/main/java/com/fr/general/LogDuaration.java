package com.fr.general;

import java.util.Map;

/**
 * Something whose duration is logged, such as a session: gives the values written with its records.
 */
public interface LogDuaration {

    /**
     * The values recorded with this object's log entries (ip, username, userrole...).
     */
    public Map duarationParameters();
}
