package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The parameter dialog's data: the parameters the session's report ran with and their values,
 * which parameters_d changes.
 */
public class ParameterDialogAction implements ActionCMD {

    public String getCMD() {
        return "parameter_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        JSONObject parameters = new JSONObject();
        // These are the values the report was executed with.
        Map map = rsi.getParameterMap4Execute();
        // Keys follow the map's iteration order.
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            // A null value is sent as "" and others by toString. Keys that print alike overwrite
            // one another, and a null key becomes "null".
            parameters.put(String.valueOf(entry.getKey()), value == null ? "" : value.toString());
        }
        // sessionID is echoed for the follow-up parameters_d call.
        WebUtils.printAsJSON(res, new JSONObject().put("sessionID", sessionID).put("parameters", parameters));
    }
}
