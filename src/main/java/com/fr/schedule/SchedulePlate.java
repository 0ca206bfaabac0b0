/*
 * Plugs the scheduling module into the platform: it registers the module's reportlet generator and
 * template search, its three web services and its table mappers, and shuts the scheduler down on
 * release. refreshManager also upgrades an older schedule database layout in place. If a marker
 * column is missing, it adds three columns to the output table. Then, only while fr_schedule_task
 * still has groupid, it adds the task columns, copies each task's reportlet path, show type and
 * parameters from the ReportletEntry that groupid names, and drops groupid. Each schema change
 * runs on its own connection and transaction, while reading uses the connection handed in.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.web.SAPTransferTimerService;
import com.fr.schedule.web.ScheduleReportletGenerator;
import com.fr.schedule.web.ScheduleService;
import com.fr.schedule.web.TimerService;
import com.fr.stable.web.core.Service;
import org.quartz.SchedulerException;
import com.fr.web.platform.entry.FileEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.logging.Level;

/**
 * Platform plate for scheduling; most privilege and relation hooks are left empty, so the plate
 * adds no per-user or per-company columns of its own.
 */
public class SchedulePlate extends AbstractFSPlate {

    /**
     * Holds fifteen mappers covering tasks, outputs and their actions, the four trigger kinds,
     * link outputs, reportlet and file entries, and SAP sync tasks. The array is public, static
     * and not final, so anything that changes it before mappers4Register runs changes what gets
     * registered.
     */
    public static ObjectTableMapper[] scheduleTableMappers = new ObjectTableMapper[]{ScheduleTask.OBJECT_MAPPER, ScheduledOutput.OBJECT_MAPPER,
            FileActionList.OBJECT_MAPPER, EmailNotification.OBJECT_MAPPER, FTPTransmission.OBJECT_MAPPER, PrintRWorkbookAction.OBJECT_MAPPER,
            ClassOutputFileAction.OBJECT_MAPPER, OnceITrigger.OBJECT_MAPPER, SimpleITrigger.OBJECT_MAPPER, CalendarITrigger.OBJECT_MAPPER,
            CronExpressionITrigger.OBJECT_MAPPER, ScheduleLinkOutput.OBJECT_MAPPER, ReportletEntry.TABLE_MAPPER, FileEntry.TABLE_MAPPER, SAPSynTask.OBJECT_MAPPER
    };

    public SchedulePlate() {
    }

    @Override
    public void initData() {
        EngineModuleResolverFactory.registerReportletGenerator(ScheduleReportletGenerator.getInstance());
        EngineModuleResolverFactory.registerTemplateWorkBookSearch(ScheduleSearch.getInstance());
        // the scheduler starts with the plate, so the tasks its job store kept run again
        ScheduleContext.getScheduler();
    }

    @Override
    public Service[] service4Register() {
        return new Service[]{new ScheduleService(), new TimerService(), new SAPTransferTimerService()};
    }

    @Override
    public ObjectTableMapper[] mappers4Register() {
        // The properties object is a shared singleton, so these mappers join whatever mappers it
        // already holds.
        ScheduleDAOProperties properties = ScheduleDAOProperties.getInstance();
        for (int i = 0; i < scheduleTableMappers.length; i++) {
            properties.addTableMapper(scheduleTableMappers[i]);
        }
        // Returns every mapper the properties object knows, which may be more than the fifteen
        // added above.
        return properties.getAllObjTableMappers();
    }

    @Override
    public Class getRelationClass() {
        return null;
    }

    @Override
    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        // An empty array rather than null, so callers iterating the result see no columns.
        return new TableDataDAOControl.ColumnColumn[0];
    }

    @Override
    public FieldColumnMapper[] columnMappers4Company() {
        return null;
    }

    @Override
    public FieldColumnMapper[] columnMappers4Custom() {
        return null;
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    @Override
    public Object createPrivilegeObject(long plateID) {
        return null;
    }

    @Override
    public List getAllPrivilegesID() {
        return null;
    }

    @Override
    public Module plate2EntityModule(long plateID) {
        // The module name is localized through Inter, and the plate id is passed straight through
        // to the module.
        return new Module(Inter.getLocText("Scheduler"), "emb:schedule", "", 16L, plateID);
    }

    @Override
    public DaoAccess getDaoAccess() {
        return null;
    }

    @Override
    public void release() {
        // The scheduler is fetched again for the shutdown rather than held in a local.
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (SchedulerException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
            // The context is cleared even when shutdown threw, since the catch only logs the
            // message.
            ScheduleContext.setScheduler(null);
            System.out.println("FineReport Scheduler has been shutdown successfully!");
        }
    }

    /**
     * 刷新定时调度管理器
     */
    public void refreshManager() {
        // Kept outside the try so the finally block can close it whether or not opening or
        // migrating failed.
        Connection conn = null;
        try {
            conn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            // The schema upgrade runs only when the schedule feature reports support; otherwise
            // the connection is opened and closed with no work.
            if (VT4FR.SCHEDULE.support()) {
                dealWithScheduleTable(conn);
            }
        } catch (Exception e) {
            // Any failure, including one from opening the connection, is logged by message only
            // and not rethrown.
            FRLogger.getLogger().error(e.getMessage());
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    private static void dealWithScheduleTable(Connection validateCon) {
        // hasColumn also returns false when the table cannot be queried, so a failed lookup leads
        // here to an attempt to add the columns.
        if (!hasColumn("fr_schedule_output", "isCreateCPRByUsername", validateCon)) {
            //若不存在该列
            addScheduledOutputTableColumn4NewConnection();
        }
        // A missing groupid means the task table is already in the new layout, or could not be
        // read, so the rest of the upgrade is skipped; this early return keeps later refreshes
        // from repeating it.
        if (!hasColumn("fr_schedule_task", "groupid", validateCon)) {
            return;
        }
        // The new task columns must exist before the loop below saves tasks that set them.
        addScheduleTaskTableColumn4NewConnection();

        Table table = new Table("fr_schedule_task");
        Dialect dialect = DialectFactory.generateDialect(validateCon);
        Select select = new Select(table, dialect);
        PreparedStatement stmt;
        // If the select over the task table cannot be prepared, the upgrade stops quietly after
        // the columns have already been added.
        try {
            stmt = select.createPreparedStatement(validateCon);
        } catch (SQLException e2) {
            return;
        }
        ResultSet resultSet;
        try {
            resultSet = stmt.executeQuery();
        } catch (SQLException tmp) {
            try {
                stmt.close();
            } catch (SQLException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            return;
        }

        try {
            while (resultSet.next()) {
                // The label differs in case from the "groupid" checked above; hasColumn compares
                // names without case.
                long groupId = resultSet.getLong("groupId");
                long id = resultSet.getLong("id");
                ReportletEntry entry = ReportletEntryDAO.getInstance().findByID(groupId);
                // A task whose group points at no ReportletEntry is skipped and keeps empty values
                // in the new columns.
                if (entry == null) {
                    continue;
                }
                // Each task is loaded by its row id in a DAO session and saved after the three
                // fields are copied, so the update goes through the mapper rather than through
                // this connection.
                ScheduleTask scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
                scheduleTask.setReportletPath(entry.getWebletPath());
                scheduleTask.setShowType(entry.getShowType());
                scheduleTask.setTaskParameters(entry.getTransmitParameters());
                ScheduleContext.createDAOSession().saveOrUpdate(scheduleTask);
            }
            // groupid is dropped only after every row has been copied; if an exception leaves the
            // loop early, the column stays and the next refresh runs the whole task step again.
            deleteScheduleTaskTableColumn4NewConnection();

            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(stmt);
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        }
    }

    /**
     * Reports whether a table has a column by running a select over the whole table and scanning
     * only the result metadata, which JDBC fills in even when the table has no rows. For example,
     * metadata with ID and GROUPID gives a count of 2, and index 2 matches "groupid" ignoring
     * case, returning true.
     */
    private static boolean hasColumn(String tableName, String columnName, Connection validateCon) {
        Table table = new Table(tableName);
        Dialect dialect = DialectFactory.generateDialect(validateCon);
        Select select = new Select(table, dialect);
        PreparedStatement stmt;
        try {
            stmt = select.createPreparedStatement(validateCon);
        } catch (SQLException e2) {
            // A failure to prepare the query is treated the same as a missing column.
            return false;
        }
        try {
            ResultSetMetaData meta = stmt.executeQuery().getMetaData();
            int count = meta.getColumnCount();
            // JDBC metadata indexes start at 1, so the loop runs from 1 through count inclusive.
            for (int index = 1; index <= count; index++) {
                String name = meta.getColumnName(index);
                if (columnName.equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        } catch (SQLException e) {
            try {
                stmt.close();
            } catch (SQLException e1) {
                FRContext.getLogger().error(e1.getMessage(), e1);
            }
            // A failure to run the query also yields false, after the statement is closed.
            return false;
        }
    }

    private static void addScheduledOutputTableColumn4NewConnection() {
        // fr_schedule_output表添加isCreateCPRByUsername、isSendEmailByUsername、usernames列
        Connection conn = null;
        String tableName = "fr_schedule_output";
        try {
            // A fresh connection from the schedule DAO properties is used, not the one the caller
            // is reading with.
            conn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            //事务处理
            conn.setAutoCommit(false);
            Dialect dialect = DialectFactory.generateDialect(conn);
            FSDAOManager.addTableColumn(conn, dialect, new Column("isCreateCPRByUsername", Types.BOOLEAN, new ColumnSize(20)), tableName);
            FSDAOManager.addTableColumn(conn, dialect, new Column("isSendEmailByUsername", Types.BOOLEAN, new ColumnSize(20)), tableName);
            FSDAOManager.addTableColumn(conn, dialect, new Column("usernames", Types.VARCHAR, new ColumnSize(2047)), tableName);
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                try {
                    // Any failure rolls back what this connection had not committed, logs the
                    // table name and the cause, and returns without rethrowing.
                    conn.rollback();
                } catch (SQLException e1) {
                    FRContext.getLogger().error(e1.getMessage(), e1);
                }
            }
            FRContext.getLogger().error(new StringBuffer().append("Add").append(tableName).append("Column Action Failed!").toString());
            FRContext.getLogger().error(e.getMessage(), e);
            return;
        } finally {
            // Runs after the early return in the catch, so the connection is closed on both
            // success and failure.
            DBUtils.closeConnection(conn);
        }
    }

    private static void addScheduleTaskTableColumn4NewConnection() {
        //fr_schedule_task表添加reportletPath、showType、transmitParameters、repeatTime、repeatTimes、counts列
        Connection conn = null;
        String tableName = "fr_schedule_task";
        try {
            conn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            //事务处理
            conn.setAutoCommit(false);
            Dialect dialect = DialectFactory.generateDialect(conn);
            // These six columns receive the values the migration loop copies from each task's
            // ReportletEntry or leaves for the scheduler.
            FSDAOManager.addTableColumn(conn, dialect, new Column("reportletPath", Types.VARCHAR, new ColumnSize(255)), tableName);
            FSDAOManager.addTableColumn(conn, dialect, new Column("showType", Types.INTEGER, new ColumnSize(5)), tableName);
            FSDAOManager.addTableColumn(conn, dialect, new Column("transmitParameters", Types.VARCHAR, new ColumnSize(1023)), tableName);
            FSDAOManager.addTableColumn(conn, dialect, new Column("repeatTime", Types.VARCHAR, new ColumnSize(20)), tableName);
            FSDAOManager.addTableColumn(conn, dialect, new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20)), tableName);
            FSDAOManager.addTableColumn(conn, dialect, new Column("counts", Types.INTEGER, new ColumnSize(5)), tableName);
            // Commit happens only after all six additions have returned without an exception.
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e1) {
                    FRContext.getLogger().error(e1.getMessage(), e1);
                }
            }
            FRContext.getLogger().error(new StringBuffer().append("Add").append(tableName).append("Column Action Failed!").toString());
            FRContext.getLogger().error(e.getMessage(), e);
            // A failed addition is logged here and not reported back, so dealWithScheduleTable
            // goes on to read and save tasks anyway.
            return;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    private static void deleteScheduleTaskTableColumn4NewConnection() {
        //fr_schedule_task 表删除旧的列:groupId
        Connection conn = null;
        String tableName = "fr_schedule_task";
        try {
            conn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            //事务处理
            conn.setAutoCommit(false);

            // Builds "alter table fr_schedule_task drop column groupid" as literal SQL, without
            // going through the dialect the other schema changes use.
            String deleteColumn = new StringBuffer().append("alter table ").append(tableName).append(" drop column groupid").toString();
            conn.createStatement().execute(deleteColumn);
            // Once this commit succeeds, hasColumn no longer finds groupid, and later upgrade runs
            // stop before touching the task table.
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e1) {
                    FRContext.getLogger().error(e1.getMessage(), e1);
                }
            }
            FRContext.getLogger().error(new StringBuffer().append("Drop").append(tableName).append("Column Action Failed!").toString());
            FRContext.getLogger().error(e.getMessage(), e);
            return;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    @Override
    public boolean isSupport() {
        // The plate is offered only when the schedule feature reports support, the same check that
        // guards the schema upgrade.
        return VT4FR.SCHEDULE.support();
    }

    @Override
    public boolean needPrivilege() {
        // No privilege check is asked for this plate, which matches the null privilege object and
        // privilege list above.
        return false;
    }
}
