package com.fr.record;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the records of the server (visits, prints, exports) that go to a database; the timer
 * that writes them runs only while such records are kept, and the engine cancels it on stop.
 * The records go to the tables FR_ERROR_LOG, FR_EXECUTE_LOG, FR_EXPORT_LOG, FR_PRINT_LOG and FR_ACCESS_LOG of
 * the embedded log database FRLogDB in the server's home.
 */
public class DBRecordManager {

    /**
     * The timer that writes the kept records, or null while none runs.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;

    /**
     * How long records are kept before the timer writes them, in milliseconds.
     */
    private static final long WRITE_DELAY = 1000;

    /**
     * Inserts give values by position, so the column order here must match them: 3 values for
     * errors, 5 for access, 6 for the others. IF NOT EXISTS leaves an existing table alone, so
     * changing a column here does not change a database already made.
     */
    private static final String[] TABLES = {
            "FR_ERROR_LOG(LOGTIME TIMESTAMP, MESSAGE LONGVARCHAR, TRACE LONGVARCHAR)",
            "FR_EXECUTE_LOG(LOGTIME TIMESTAMP, TPL LONGVARCHAR, TYPE VARCHAR(20), PARAM LONGVARCHAR, USERNAME LONGVARCHAR, IP VARCHAR(64))",
            "FR_EXPORT_LOG(LOGTIME TIMESTAMP, TPL LONGVARCHAR, TYPE VARCHAR(20), PARAM LONGVARCHAR, USERNAME LONGVARCHAR, IP VARCHAR(64))",
            "FR_PRINT_LOG(LOGTIME TIMESTAMP, TPL LONGVARCHAR, TYPE VARCHAR(20), PARAM LONGVARCHAR, USERNAME LONGVARCHAR, IP VARCHAR(64))",
            "FR_ACCESS_LOG(LOGTIME TIMESTAMP, KIND VARCHAR(20), CLIENT LONGVARCHAR, ITEM LONGVARCHAR, RESULT VARCHAR(20))"
    };

    /**
     * The kept records: the insert of each, then its values.
     */
    private static List records = new ArrayList();

    private DBRecordManager() {
    }

    /**
     * Keeps the execution of the template at path for the client whose values (ip, username) are
     * given, if the log config records executions of that type.
     */
    public static void recordExecute(String path, Map parameters, DeclareRecordType type, Map client) {
        LogConfig c = config();
        // Page, form and write each have their own switch; every other type falls to the view
        // switch.
        boolean on = type == DeclareRecordType.WEB_WRITE_TYPE_PAGE ? c.isRecordExe4page()
                : type == DeclareRecordType.WEB_WRITE_TYPE_FORM ? c.isRecordExe4form()
                : type == DeclareRecordType.WEB_WRITE_TYPE_WRITE ? c.isRecordExe4write()
                : c.isRecordExe4view();
        if (on) {
            keepAccess("FR_EXECUTE_LOG", path, parameters, type, client);
        }
    }

    /**
     * Keeps the print of the template at path, if the log config records prints.
     */
    public static void recordPrint(String path, Map parameters, DeclareRecordType type, Map client) {
        if (config().isRecordPrt()) {
            keepAccess("FR_PRINT_LOG", path, parameters, type, client);
        }
    }

    /**
     * Keeps the export of the template at path, if the log config records exports.
     */
    public static void recordExport(String path, Map parameters, DeclareRecordType type, Map client) {
        if (config().isRecordExp()) {
            keepAccess("FR_EXPORT_LOG", path, parameters, type, client);
        }
    }

    /**
     * Keeps a check of the kind given (privilege: the filter's vote on a template; login: a
     * designer's login; change: a remote designer's change of a file): who asked for what, and
     * whether it was allowed.
     */
    public static void recordAccess(String kind, String client, String item, boolean allowed) {
        // Access checks are kept whatever the log config says.
        keep("INSERT INTO FR_ACCESS_LOG VALUES (?, ?, ?, ?, ?)", new Object[]{now(), kind, client, item, allowed ? "allowed" : "refused"});
    }

    /**
     * Keeps an error with the trace of its cause, if the log config records errors.
     */
    public static void recordError(String message, Throwable e) {
        if (!config().isRecordErr()) {
            return;
        }
        // The trace stays null when no cause is given.
        String trace = null;
        if (e != null) {
            StringWriter w = new StringWriter();
            e.printStackTrace(new PrintWriter(w));
            trace = w.toString();
        }
        keep("INSERT INTO FR_ERROR_LOG VALUES (?, ?, ?)", new Object[]{now(), message, trace});
    }

    /**
     * Whether the log database can be opened and holds its tables.
     */
    public static boolean isDatabaseOK() {
        // Opening also creates the tables when they are missing, so this check has that effect
        // too.
        try {
            open().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The embedded log database of the current server's home, or null when there is no home.
     */
    public static JDBCDatabaseConnection getDatabase() {
        return FRContext.getCurrentEnv() == null ? null : DBUtils.getEmbeddedDB("FRLogDB", DBUtils.EMBEDDED_HSQL);
    }

    /**
     * Opens the log database, creating its tables when missing.
     */
    static Connection open() throws Exception {
        JDBCDatabaseConnection db = getDatabase();
        if (db == null) {
            throw new IllegalStateException("no server home for the log database");
        }
        Connection conn = db.createConnection();
        Statement st = conn.createStatement();
        try {
            for (int i = 0; i < TABLES.length; i++) {
                // This runs on every open; once the tables exist, it changes nothing.
                st.execute("CREATE TABLE IF NOT EXISTS " + TABLES[i]);
            }
        } finally {
            st.close();
        }
        return conn;
    }

    private static LogConfig config() {
        LogConfig c = ConfigManager.getInstance().getLogConfig();
        // Without a log config, the defaults of a new LogConfig decide what is kept.
        return c == null ? new LogConfig() : c;
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    private static void keepAccess(String table, String path, Map parameters, DeclareRecordType type, Map client) {
        if (path == null) {
            // a built-in page of the server, not a template
            return;
        }
        // The kind is the type's name after its last underscore, lower-cased: WEB_WRITE_TYPE_FORM
        // gives "form". A name with no underscore is used whole. A null type throws here.
        String kind = type.name().substring(type.name().lastIndexOf('_') + 1).toLowerCase();
        // Null or empty parameters are stored as null rather than as an empty map's text.
        String param = parameters == null || parameters.isEmpty() ? null : parameters.toString();
        keep("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{now(), path, kind, param,
                client == null ? null : client.get("username"), client == null ? null : client.get("ip")});
    }

    /**
     * Keeps a record; the first kept since the last write has the timer write them a while later.
     */
    private static synchronized void keep(String sql, Object[] values) {
        if (getDatabase() == null) {
            // no server here (an applet, a tool): there is no log database to keep records for
            return;
        }
        // Records of every table share this list and are written in the order they were kept.
        records.add(new Object[]{sql, values});
        // Only the first record since the last take schedules a write; the later ones go out with
        // it.
        if (records.size() > 1) {
            return;
        }
        if (DB_RECORD_MANAGER_TIMER != null) {
            try {
                DB_RECORD_MANAGER_TIMER.schedule(new WriteTask(), WRITE_DELAY);
                return;
            } catch (IllegalStateException cancelled) {
                // cancelled when the engine stopped: a new one is started
            }
        }
        // A daemon timer, so it never keeps the JVM from exiting.
        DB_RECORD_MANAGER_TIMER = new Timer("DBRecordManager", true);
        DB_RECORD_MANAGER_TIMER.schedule(new WriteTask(), WRITE_DELAY);
    }

    private static synchronized List take() {
        // The list is swapped under the same lock as keep. A record kept during a write then
        // starts a new list and schedules its own write.
        List taken = records;
        records = new ArrayList();
        return taken;
    }

    /**
     * Writes the kept records in one transaction; a failure is logged without being recorded, and
     * the records are dropped.
     */
    private static class WriteTask extends TimerTask {
        public void run() {
            // The taken records are already out of the list, so a failed write drops them.
            List taken = take();
            try {
                Connection conn = open();
                try {
                    conn.setAutoCommit(false);
                    for (int i = 0; i < taken.size(); i++) {
                        Object[] record = (Object[]) taken.get(i);
                        Object[] values = (Object[]) record[1];
                        PreparedStatement ps = conn.prepareStatement((String) record[0]);
                        for (int j = 0; j < values.length; j++) {
                            // Every value except null and a Timestamp is sent as its string, so
                            // the columns take only text and timestamps.
                            ps.setObject(j + 1, values[j] == null ? null : values[j] instanceof Timestamp ? values[j] : values[j].toString());
                        }
                        ps.executeUpdate();
                        ps.close();
                    }
                    conn.commit();
                } finally {
                    conn.close();
                }
            } catch (Exception e) {
                // This is logged with java.util.logging and not through recordError, so a failing
                // write keeps no record of its own failure.
                Logger.getLogger("com.fr").log(Level.SEVERE, taken.size() + " records not written to the log database", e);
            }
        }
    }

    /**
     * The connection that the log views name: always the log database of the current home.
     */
    public static class LogDBConnection extends NameDatabaseConnection {
        /**
         * With no server home this throws instead of returning null.
         */
        protected com.fr.data.impl.Connection createDatabase() {
            JDBCDatabaseConnection db = getDatabase();
            if (db == null) {
                throw new IllegalStateException("no server home for the log database");
            }
            return db;
        }

        public Connection createConnection() throws Exception {
            // Goes through open(), so the log views also get the tables created when missing.
            return open();
        }
    }
}
