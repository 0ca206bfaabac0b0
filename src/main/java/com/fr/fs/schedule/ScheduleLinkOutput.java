package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A link from a platform entry to the results of a schedule task, so the entry opens the task's
 * saved results.
 */
public class ScheduleLinkOutput extends DAOBean {
    /**
     * Table fr_schedule_link_output has one row per link, holding the ids of the entry and of the
     * task.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleLinkOutput.class,
            new Table("fr_schedule_link_output"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("entryId", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("taskId", Types.BIGINT, new ColumnSize(20))});

    /**
     * Both ids are -1 until set; a link made with the no-argument constructor keeps them at -1.
     */
    private long entryId = -1;
    private long taskId = -1;

    public ScheduleLinkOutput() {
    }

    public ScheduleLinkOutput(long entryId, long taskId) {
        this.entryId = entryId;
        this.taskId = taskId;
    }

    public long getEntryId() {
        return entryId;
    }

    public long getTaskId() {
        return taskId;
    }
}
