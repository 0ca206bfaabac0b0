package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's page service (op=fr_page): the pages of a report session (their HTML is served by
 * op=page_content with the page number).
 */
public class PageService extends CommandService {

    /**
     * The only command of fr_page; it needs a report session.
     */
    private static final ActionCMD[] CMDS = {new PageCountCMD()};

    public String actionOP() {
        return "fr_page";
    }

    protected ActionCMD[] sessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=page_count: the number of pages of the session's book (-1 if not known up front).
     */
    public static class PageCountCMD implements ActionCMD {
        public String getCMD() {
            return "page_count";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            SessionIDInfor infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            // Null sessions and sessions that are not reports, such as forms, both get the
            // time-out error.
            if (!(infor instanceof ReportSessionIDInfor)) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            JSONObject jo = new JSONObject();
            // The count is put as getPageCount returns it, so the client must handle the -1 that
            // the command's comment names.
            jo.put("count", ((ReportSessionIDInfor) infor).getPageCount());
            WebUtils.printAsJSON(res, jo);
        }
    }
}
