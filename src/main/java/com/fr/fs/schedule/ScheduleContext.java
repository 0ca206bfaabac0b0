package com.fr.fs.schedule;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.task.ScheduleTask;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.utils.ConnectionProvider;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

/**
 * The schedule's Quartz scheduler and the store of its tasks. A task is kept over several tables
 * (the task, its trigger, its output, the output's action list and actions); the store saves,
 * loads and deletes a task with its parts.
 */
public class ScheduleContext {
    /**
     * The mappers of every table a task is kept in. createDAOSession adds them before each
     * session, so every session knows all of them.
     */
    private static final ObjectTableMapper[] TASK_MAPPERS = {ScheduleTask.OBJECT_MAPPER, ScheduledOutput.OBJECT_MAPPER,
            FileActionList.OBJECT_MAPPER, EmailNotification.OBJECT_MAPPER, FTPTransmission.OBJECT_MAPPER,
            PrintRWorkbookAction.OBJECT_MAPPER, ClassOutputFileAction.OBJECT_MAPPER, OnceITrigger.OBJECT_MAPPER,
            SimpleITrigger.OBJECT_MAPPER, CalendarITrigger.OBJECT_MAPPER, CronExpressionITrigger.OBJECT_MAPPER};

    private static Scheduler scheduler;

    private ScheduleContext() {
    }

    /**
     * The running scheduler; made and started on first use. Its jobs and triggers are kept by
     * Quartz's JDBC job store in the platform's database (tables QRTZ_*, made when missing), so
     * that they outlive a restart.
     */
    public static synchronized Scheduler getScheduler() {
        // The first caller makes the scheduler, and the lock stops a second one being made. The
        // field is set only after start() succeeds, so after a failure it stays null and the next
        // call tries again.
        if (scheduler == null) {
            try {
                String delegate;
                // This connection serves only the table check and the dialect. Quartz opens its
                // own through the provider class set below.
                Connection conn = new PlatformConnectionProvider().getConnection();
                try {
                    createQuartzTables(conn);
                    // The delegate class is chosen by the database's dialect, so the job store
                    // writes that database's SQL.
                    delegate = DialectFactory.generateDialect(conn).quartzDelegateClass();
                } finally {
                    DBUtils.closeConnection(conn);
                }
                Properties props = new Properties();
                props.setProperty("org.quartz.scheduler.instanceName", "FRScheduler");
                props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
                props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
                // At most five jobs run at the same time; the others wait for a free thread.
                props.setProperty("org.quartz.threadPool.threadCount", "5");
                // the idle scheduler asks the store again after at most 5s (not 30s): a signal of a
                // change that comes while it reads the store is lost until then
                props.setProperty("org.quartz.scheduler.idleWaitTime", "5000");
                props.setProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
                props.setProperty("org.quartz.jobStore.driverDelegateClass", delegate);
                props.setProperty("org.quartz.jobStore.dataSource", "FRScheduleDS");
                // Quartz makes the provider from its class name. PlatformConnectionProvider must
                // therefore stay public and static, with a constructor that takes no arguments.
                props.setProperty("org.quartz.dataSource.FRScheduleDS.connectionProvider.class", PlatformConnectionProvider.class.getName());
                Scheduler sched = new StdSchedulerFactory(props).getScheduler();
                sched.start();
                scheduler = sched;
            } catch (Exception e) {
                // Any failure to make or start the scheduler reaches the caller unchecked.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return scheduler;
    }

    /**
     * Runs the job store's DDL (quartz_tables.sql beside this class) when its tables are missing.
     */
    private static void createQuartzTables(Connection conn) throws Exception {
        // Only QRTZ_JOB_DETAILS is looked for. When it is there, the other QRTZ_ tables are taken
        // to be there too.
        ResultSet rs = conn.getMetaData().getTables(null, null, "QRTZ_JOB_DETAILS", null);
        boolean exists = rs.next();
        rs.close();
        if (exists) {
            return;
        }
        InputStream in = ScheduleContext.class.getResourceAsStream("quartz_tables.sql");
        String[] ddl;
        try {
            // The script is split at every ';', so no statement in it may hold a ';' inside a
            // string or a comment. Blank pieces, such as the one after the last ';', are skipped
            // below.
            ddl = new String(in.readAllBytes(), "UTF-8").split(";");
        } finally {
            in.close();
        }
        Statement st = conn.createStatement();
        try {
            for (int i = 0; i < ddl.length; i++) {
                if (ddl[i].trim().length() > 0) {
                    st.execute(ddl[i]);
                }
            }
        } finally {
            st.close();
        }
    }

    /**
     * The Quartz job store's connections: new ones to the platform's database.
     */
    public static class PlatformConnectionProvider implements ConnectionProvider {
        /**
         * Each call opens a new connection, and the caller closes it. Nothing is pooled, so
         * shutdown has nothing to release.
         */
        public Connection getConnection() throws SQLException {
            try {
                return ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(e.getMessage(), e);
            }
        }

        public void shutdown() {
        }
    }

    /**
     * Replaces the scheduler that getScheduler returns, without stopping the one held before. With
     * null, the next getScheduler builds a new scheduler.
     */
    public static synchronized void setScheduler(Scheduler sched) {
        scheduler = sched;
    }

    /**
     * A session of the schedule's store.
     */
    public static Session createDAOSession() {
        // Adding the mappers on every call is harmless, because addTableMapper skips one it
        // already holds.
        ScheduleDAOProperties properties = ScheduleDAOProperties.getInstance();
        for (int i = 0; i < TASK_MAPPERS.length; i++) {
            properties.addTableMapper(TASK_MAPPERS[i]);
        }
        return new Session(new DAOSession(properties.createDataBaseConnection(), properties.getAllObjTableMappers()));
    }

    /**
     * The DAO calls the schedule makes; a failure of the database is a runtime error.
     */
    public static class Session {
        private DAOSession dao;

        Session(DAOSession dao) {
            this.dao = dao;
        }

        /**
         * The bean of this id, with the parts a task or an output keeps in other tables filled in.
         */
        public Object load(Class beanClass, long id) {
            try {
                return resolve(dao.load(beanClass, id));
            } catch (Exception e) {
                throw failure(e);
            }
        }

        public List list(Class beanClass) {
            try {
                return resolveAll(dao.list(beanClass));
            } catch (Exception e) {
                throw failure(e);
            }
        }

        public List listByFieldValue(Class beanClass, String fieldName, Object value) {
            try {
                return resolveAll(dao.listByFieldValue(beanClass, fieldName, value));
            } catch (Exception e) {
                throw failure(e);
            }
        }

        /**
         * Parts are saved before the bean that refers to them. Each part is set on its holder
         * again once it is saved, so the holder is written after its parts have their ids.
         */
        public void saveOrUpdate(Object bean) {
            try {
                if (bean instanceof ScheduleTask) {
                    ScheduleTask task = (ScheduleTask) bean;
                    if (task.getITrigger() != null) {
                        dao.saveOrUpdate(task.getITrigger());
                        task.setITrigger(task.getITrigger());
                    }
                    if (task.getScheduledOutput() != null) {
                        saveOutput(task.getScheduledOutput());
                        task.setScheduledOutput(task.getScheduledOutput());
                    }
                } else if (bean instanceof ScheduledOutput) {
                    // saveOutput has already saved the output itself, so the return skips a second
                    // save.
                    saveOutput((ScheduledOutput) bean);
                    return;
                }
                dao.saveOrUpdate(bean);
            } catch (Exception e) {
                throw failure(e);
            }
        }

        /**
         * Null is ignored. A task's parts are deleted first: its trigger, each action of its
         * output's list, the list, then the output. A part with a negative id was never saved and
         * is skipped.
         */
        public void delete(Object bean) {
            if (bean == null) {
                return;
            }
            try {
                if (bean instanceof ScheduleTask) {
                    ScheduleTask task = (ScheduleTask) bean;
                    if (task.getITrigger() != null && task.getITrigger().getId() >= 0) {
                        dao.delete(task.getITrigger());
                    }
                    ScheduledOutput output = task.getScheduledOutput();
                    if (output != null && output.getId() >= 0) {
                        FileActionList list = output.getOutputFileActionList();
                        if (list != null && list.getId() >= 0) {
                            for (int i = 0; i < list.size(); i++) {
                                dao.delete(list.get(i));
                            }
                            dao.delete(list);
                        }
                        dao.delete(output);
                    }
                }
                dao.delete(bean);
            } catch (Exception e) {
                throw failure(e);
            }
        }

        /**
         * The order is the actions, then their list, then the output, so each row is written after
         * the rows it refers to.
         */
        private void saveOutput(ScheduledOutput output) throws Exception {
            FileActionList list = output.getOutputFileActionList();
            if (list != null) {
                if (list.getEmailNotification() != null) {
                    dao.saveOrUpdate(list.getEmailNotification());
                    list.setEmailNotification(list.getEmailNotification());
                }
                if (list.getFtpTransmission() != null) {
                    dao.saveOrUpdate(list.getFtpTransmission());
                    list.setFtpTransmission(list.getFtpTransmission());
                }
                if (list.getPrintAction() != null) {
                    dao.saveOrUpdate(list.getPrintAction());
                    list.setPrintAction(list.getPrintAction());
                }
                if (list.getClassAction() != null) {
                    dao.saveOrUpdate(list.getClassAction());
                    list.setClassAction(list.getClassAction());
                }
                dao.saveOrUpdate(list);
                output.setOutputFileActionList(list);
            }
            dao.saveOrUpdate(output);
        }

        /**
         * Each bean is filled in place, and the same list is returned.
         */
        private List resolveAll(List beans) throws Exception {
            for (int i = 0; i < beans.size(); i++) {
                resolve(beans.get(i));
            }
            return beans;
        }

        /**
         * Loads the parts a task or an output keeps in other tables.
         */
        private Object resolve(Object bean) throws Exception {
            if (bean instanceof ScheduleTask) {
                ScheduleTask task = (ScheduleTask) bean;
                ITrigger trigger = null;
                // Without a trigger type or with a negative trigger id, the task gets no trigger.
                // The factory gives only the class to load; an unknown type throws JSONException.
                if (task.getTriggerType() != null && task.getTriggerId() >= 0) {
                    trigger = (ITrigger) dao.load(TriggerFactory.createTriggerByName(task.getTriggerType()).getClass(), task.getTriggerId());
                }
                task.setITrigger(trigger);
                long outputId = task.getScheduledOutputId();
                // The output is resolved as well, so its action list and actions load with it.
                task.setScheduledOutput(outputId < 0 ? null : (ScheduledOutput) resolve(dao.load(ScheduledOutput.class, outputId)));
            } else if (bean instanceof ScheduledOutput) {
                ScheduledOutput output = (ScheduledOutput) bean;
                FileActionList list = output.getFileActionListId() < 0 ? null
                        : (FileActionList) dao.load(FileActionList.class, output.getFileActionListId());
                if (list != null) {
                    // Only actions whose id is not negative are loaded. The others stay as the
                    // loaded list had them.
                    if (list.getEmailId() >= 0) {
                        list.setEmailNotification((EmailNotification) dao.load(EmailNotification.class, list.getEmailId()));
                    }
                    if (list.getFtpId() >= 0) {
                        list.setFtpTransmission((FTPTransmission) dao.load(FTPTransmission.class, list.getFtpId()));
                    }
                    if (list.getPrintId() >= 0) {
                        list.setPrintAction((PrintRWorkbookAction) dao.load(PrintRWorkbookAction.class, list.getPrintId()));
                    }
                    if (list.getClassId() >= 0) {
                        list.setClassAction((ClassOutputFileAction) dao.load(ClassOutputFileAction.class, list.getClassId()));
                    }
                }
                // An output without a list gets an empty one, never null.
                output.setOutputFileActionList(list == null ? new FileActionList() : list);
            }
            return bean;
        }

        private static RuntimeException failure(Exception e) {
            // Runtime exceptions pass unchanged; checked ones are wrapped in an
            // IllegalStateException.
            return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
        }
    }
}
