package com.fr.web.core.service;

import com.fr.data.TableDataSource;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's data service (op=fr_data): the data sets of a session's template.
 */
public class DataService extends CommandService {

    /**
     * The only command of fr_data; it needs a sessionID.
     */
    private static final ActionCMD[] CMDS = {new TableDataNamesCMD()};

    public String actionOP() {
        return "fr_data";
    }

    protected ActionCMD[] sessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=tabledata_names: the names of the session's data sets, as a JSON array.
     */
    public static class TableDataNamesCMD implements ActionCMD {
        public String getCMD() {
            return "tabledata_names";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            SessionIDInfor infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            // Any kind of session passes here. Only a missing or timed-out one answers the error
            // handler's time-out message.
            if (infor == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            JSONArray ja = new JSONArray();
            TableDataSource source = infor.getTableDataSource();
            // A session without a data source, or a source with no iterator, answers an empty
            // array "[]" rather than an error.
            for (Iterator it = source == null ? null : source.getTableDataNameIterator(); it != null && it.hasNext(); ) {
                ja.put(it.next());
            }
            WebUtils.printAsJSON(res, ja);
        }
    }
}
