package com.fr.process.engine.processexecutor;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A running instance of a process: which process, who started it and its state.
 */
public class ProcessExecutor extends DAOBean {
    /**
     * Each mapper is named after a field of this class, with id coming from DAOBean. Renaming a
     * field means renaming its mapper. starter is a long stored as BIGINT, and the rest are text
     * of up to 255 characters.
     */
    private static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessExecutor.class, new Table("FR_T_PROCESSEXECUTOR"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("processName", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("starter", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("state", Types.VARCHAR, new ColumnSize(255))});

    private String processName;
    private long starter;
    private String state;

    public ProcessExecutor() {
    }

    public ProcessExecutor(String processName, long starter, String state) {
        this.processName = processName;
        this.starter = starter;
        this.state = state;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        return TABLE_MAPPER;
    }

    public String getProcessName() {
        return processName;
    }

    public long getStarter() {
        return starter;
    }

    public String getState() {
        return state;
    }
}
