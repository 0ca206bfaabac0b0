package com.fr.fs.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A task of a running process, waiting for or done by its users.
 */
public class TaskInfo extends DAOBean {
    /**
     * Maps the fields to columns of FR_T_TASKINFO. The names given here match the fields below and
     * must be changed with them.
     */
    private static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(TaskInfo.class, new Table("FR_T_TASKINFO"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("executorId", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("taskName", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("state", Types.VARCHAR, new ColumnSize(255))});

    private long executorId;
    private String taskName;
    private String state;

    /**
     * Leaves executorId at 0 and both strings null.
     */
    public TaskInfo() {
    }

    /**
     * The id is not set here.
     */
    public TaskInfo(long executorId, String taskName, String state) {
        this.executorId = executorId;
        this.taskName = taskName;
        this.state = state;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        return TABLE_MAPPER;
    }

    public long getExecutorId() {
        return executorId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getState() {
        return state;
    }
}
