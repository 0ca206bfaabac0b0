package com.fr.log;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.main.TemplateWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.record.DBRecordManager;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

/**
 * Records what the server did with templates (prints and the like) in the server's log and,
 * through DBRecordManager, in the log database.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Records that the template at path was printed, how, with which parameters and for which
     * client.
     */
    public static void recordPrintInfo(String path, Map parameters, DeclareRecordType type, SessionIDInfor session) {
        // Gives e.g. "type path {id=1} session s from address".
        StringBuffer sb = new StringBuffer().append(type).append(' ').append(path);
        if (parameters != null && !parameters.isEmpty()) {
            sb.append(' ').append(parameters);
        }
        if (session != null) {
            sb.append(" session ").append(session.getSessionID()).append(" from ").append(session.getRemoteAddress());
        }
        FRContext.getLogger().info(sb.toString());
        // Without a session, no duration parameters are recorded.
        DBRecordManager.recordPrint(path, parameters, type, session == null ? null : session.duarationParameters());
    }

    /**
     * Executes the template at path for writing with the parameters and records the execution,
     * with how long it took, in the server's log.
     */
    public static WriteWorkBook execute4WriteAndLogRecord(TemplateWorkBook book, String path, Map parameters) {
        // The time covers only the execution, not the logging.
        long start = System.currentTimeMillis();
        WriteWorkBook result = book.execute4Write(parameters);
        StringBuffer sb = new StringBuffer().append(DeclareRecordType.WEB_WRITE_TYPE_WRITE).append(' ').append(path);
        if (parameters != null && !parameters.isEmpty()) {
            sb.append(' ').append(parameters);
        }
        sb.append(" executed in ").append(System.currentTimeMillis() - start).append(" ms");
        FRContext.getLogger().info(sb.toString());
        // If execution throws, neither the log line nor the record is written.
        DBRecordManager.recordExecute(path, parameters, DeclareRecordType.WEB_WRITE_TYPE_WRITE, null);
        return result;
    }
}
