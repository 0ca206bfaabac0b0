package com.fr.process.pdl.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A task of a process whose data is written to a database table.
 */
public class Task4Database extends DAOBean {
    /**
     * Maps the fields to the columns of FR_T_TASK4DATABASE, with id as the primary key. The three
     * other names given here must stay equal to the fields below.
     */
    private static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Task4Database.class, new Table("FR_T_TASK4DATABASE"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("processName", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("taskName", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("tableName", Types.VARCHAR, new ColumnSize(255))});

    private String processName;
    private String taskName;
    private String tableName;

    /**
     * An empty task whose three names stay null.
     */
    public Task4Database() {
    }

    public Task4Database(String processName, String taskName, String tableName) {
        this.processName = processName;
        this.taskName = taskName;
        this.tableName = tableName;
    }

    /**
     * The one mapper of the class, shared by every caller. A DAOSession needs it to save or load
     * Task4Database objects.
     */
    public static ObjectTableMapper getObjectTableMapper() {
        return TABLE_MAPPER;
    }

    public String getProcessName() {
        return processName;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTableName() {
        return tableName;
    }
}
