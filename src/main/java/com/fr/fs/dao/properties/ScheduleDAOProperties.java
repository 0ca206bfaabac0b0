package com.fr.fs.dao.properties;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.FSConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the schedule keeps its tasks: the platform's embedded database, and the tables mapped in it.
 */
public class ScheduleDAOProperties {
    private static final ScheduleDAOProperties INSTANCE = new ScheduleDAOProperties();

    /**
     * The mappers of every table added so far, in the order they were added. A mapper equal to one
     * already held is not added again.
     */
    private final List mappers = new ArrayList();

    private ScheduleDAOProperties() {
    }

    public static ScheduleDAOProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the mapper of a table, once.
     */
    public synchronized void addTableMapper(ObjectTableMapper mapper) {
        if (mapper != null && !mappers.contains(mapper)) {
            mappers.add(mapper);
        }
    }

    /**
     * A new array on each call, so changing it leaves the held list as it was.
     */
    public synchronized ObjectTableMapper[] getAllObjTableMappers() {
        return (ObjectTableMapper[]) mappers.toArray(new ObjectTableMapper[mappers.size()]);
    }

    /**
     * The database of the schedule's tables.
     */
    public JDBCDatabaseConnection createDataBaseConnection() {
        return FSConfig.getInstance().getDatabaseConnection();
    }
}
