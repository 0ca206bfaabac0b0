package com.fr.web.core.excel;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.FSConfig;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the Excel submit tasks in the platform's embedded database (table FR_EXCEL_SUBMIT_TASK).
 */
public class ExcelSubmitTaskDAO {
    /**
     * id is the BIGINT primary key; name and reportPath take up to 255 characters, description up
     * to 1023.
     */
    private static final ObjectTableMapper MAPPER = new ObjectTableMapper(ExcelSubmitTask.class,
            new Table("FR_EXCEL_SUBMIT_TASK"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("reportPath", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1023))});

    private static ExcelSubmitTaskDAO instance;

    /**
     * Synchronized so that two first calls at once cannot make two instances.
     */
    public static synchronized ExcelSubmitTaskDAO getInstance() {
        if (instance == null) {
            instance = new ExcelSubmitTaskDAO();
        }
        return instance;
    }

    private ExcelSubmitTaskDAO() {
    }

    private DAOSession createSession() {
        // A new session on the platform's current database connection for every call.
        return new DAOSession(FSConfig.getInstance().getDatabaseConnection(), new ObjectTableMapper[]{MAPPER});
    }

    /**
     * Saves a new task (it gets its id) or the changes of a stored one.
     */
    public void save(ExcelSubmitTask task) throws Exception {
        createSession().saveOrUpdate(task);
    }

    /**
     * The task of the id, or null.
     */
    public ExcelSubmitTask findByID(long id) throws Exception {
        // A negative id is answered with null without going to the database.
        if (id < 0) {
            return null;
        }
        return (ExcelSubmitTask) createSession().load(ExcelSubmitTask.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(ExcelSubmitTask.class);
    }

    /**
     * Changes a stored task's settings; false when there is no task of the id.
     */
    public boolean update(ExcelSubmitTask task) throws Exception {
        // Only these three fields are written; the task's id picks the row.
        Map values = new HashMap();
        values.put("name", task.getName());
        values.put("reportPath", task.getReportPath());
        values.put("description", task.getDescription());
        return createSession().update(ExcelSubmitTask.class, task.getId(), values);
    }

    /**
     * Deletes the task of the id; false when there was none.
     */
    public boolean deleteByID(long id) throws Exception {
        // A negative id deletes nothing and returns false without going to the database.
        if (id < 0) {
            return false;
        }
        return createSession().deleteByPrimaryKey(ExcelSubmitTask.class, id);
    }
}
