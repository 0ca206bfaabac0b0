package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's parameter service (op=fr_param): the parameters of a session.
 */
public class ParamService extends CommandService {

    /**
     * The only command of fr_param; it needs a session.
     */
    private static final ActionCMD[] CMDS = {new SessionParameterCMD()};

    public String actionOP() {
        return "fr_param";
    }

    protected ActionCMD[] sessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=session_parameters: the parameters the session executes with, as JSON.
     */
    public static class SessionParameterCMD implements ActionCMD {
        public String getCMD() {
            return "session_parameters";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            SessionIDInfor infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            // Unlike fr_page or fr_form, any kind of session passes. Only a missing one is
            // refused.
            if (infor == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            JSONObject jo = new JSONObject();
            Map map = infor.getParameterMap4Execute4Consisent();
            // A null parameter map answers {}.
            for (Iterator it = map == null ? null : map.entrySet().iterator(); it != null && it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys go through String.valueOf, so a null key becomes "null". Two keys with the
                // same string form keep the one iterated last, because put replaces.
                jo.put(String.valueOf(entry.getKey()), WebUtils.object2JSONable(entry.getValue()));
            }
            WebUtils.printAsJSON(res, jo);
        }
    }
}
