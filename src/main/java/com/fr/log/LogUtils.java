package com.fr.log;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.web.core.SessionIDInfor;

import java.util.Map;

/**
 * Records what the server did with templates (prints and the like) in the server's log.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Records that the template at path was printed, how, with which parameters and for which
     * client.
     */
    public static void recordPrintInfo(String path, Map parameters, DeclareRecordType type, SessionIDInfor session) {
        StringBuffer sb = new StringBuffer().append(type).append(' ').append(path);
        if (parameters != null && !parameters.isEmpty()) {
            sb.append(' ').append(parameters);
        }
        if (session != null) {
            sb.append(" session ").append(session.getSessionID()).append(" from ").append(session.getRemoteAddress());
        }
        FRContext.getLogger().info(sb.toString());
    }
}
