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
 * Which user a task of a running process is given to.
 */
public class TaskInfoUser extends DAOBean {
    /**
     * Maps the fields to columns of FR_T_TASKINFOUSER. The names given here match the fields below
     * and must be changed with them.
     */
    private static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(TaskInfoUser.class, new Table("FR_T_TASKINFOUSER"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("taskId", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10))});

    private long taskId;
    private long userId;

    /**
     * Leaves both ids at 0.
     */
    public TaskInfoUser() {
    }

    /**
     * The row's own id is not set here.
     */
    public TaskInfoUser(long taskId, long userId) {
        this.taskId = taskId;
        this.userId = userId;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        return TABLE_MAPPER;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getUserId() {
        return userId;
    }
}
