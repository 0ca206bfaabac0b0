package com.fr.general;

import com.fr.record.DBRecordManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's logger, written over java.util.logging (logger "com.fr").
 */
public class FRLogger {
    /**
     * One logger serves the whole server.
     */
    private static final FRLogger INSTANCE = new FRLogger(Logger.getLogger("com.fr"));

    private final Logger logger;

    private FRLogger(Logger logger) {
        this.logger = logger;
    }

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    /**
     * Logs an error; it is also recorded in the log database with its trace (see DBRecordManager).
     */
    public void error(String msg) {
        logger.log(Level.SEVERE, msg);
        // Database recording happens even when the logger's level filters the message out.
        DBRecordManager.recordError(msg, null);
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
        DBRecordManager.recordError(msg, e);
    }

    public void info(String msg) {
        logger.log(Level.INFO, msg);
    }

    public void debug(String msg) {
        // FINE messages are hidden unless the logger's level is FINE or lower.
        logger.log(Level.FINE, msg);
    }

    public void log(Level level, String msg) {
        logger.log(level, msg);
    }

    public void log(Level level, String msg, Throwable e) {
        logger.log(level, msg, e);
    }

    /**
     * A message of the server itself: written even when the logger's level is set above info.
     */
    public void infoWithServerLevel(String msg) {
        // When INFO is filtered, the message is raised to SEVERE. Only level OFF silences it.
        logger.log(logger.isLoggable(Level.INFO) ? Level.INFO : Level.SEVERE, msg);
    }

    /**
     * Whether records can be written: the log database opens and holds its tables.
     */
    public boolean isRecordOK() {
        return DBRecordManager.isDatabaseOK();
    }

    /**
     * Success message of a scheduled task.
     */
    public void scheduleInfo(String taskName, String info) {
        // Unlike error(), schedule messages are not recorded in the log database.
        logger.log(Level.INFO, "[Schedule] " + taskName + ": " + info);
    }

    /**
     * Failure of a scheduled task.
     */
    public void scheduleError(String taskName, String info, Throwable e) {
        logger.log(Level.SEVERE, "[Schedule] " + taskName + ": " + info, e);
    }

    /**
     * Failure of a scheduled task, with a detail of the step that failed.
     */
    public void scheduleError(String taskName, String info, Throwable e, String detail) {
        logger.log(Level.SEVERE, "[Schedule] " + taskName + ": " + info + " (" + detail + ")", e);
    }
}
