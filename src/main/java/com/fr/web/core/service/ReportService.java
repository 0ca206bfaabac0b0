package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.AppletPrintSettingAction;
import com.fr.web.core.action.ChangePageSetupCMD;
import com.fr.web.core.action.PrintCMD;
import com.fr.web.core.action.PrintIndexPageAction;
import com.fr.web.core.action.PrintPreviewPageAction;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.core.action.SingleSheetCMD;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's report service (op=fr_applet, the op the print applet asks): the book of a report
 * session.
 */
public class ReportService extends CommandService {

    /**
     * These commands act on a report session. ReportInfoCMD and PrintOverCMD are this file's own.
     */
    private static final ActionCMD[] CMDS = {new ReportInfoCMD(), new ChangePageSetupCMD(), new SingleSheetCMD(),
            new PrintCMD(), new PrintIndexPageAction(), new PrintPreviewPageAction(), new PrintOverCMD()};

    /**
     * The applet's print settings are asked without a session.
     */
    private static final ActionNoSessionCMD[] NO_SESSION_CMDS = {new AppletPrintSettingAction()};

    public String actionOP() {
        return "fr_applet";
    }

    protected ActionCMD[] sessionCMDs() {
        return CMDS;
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return NO_SESSION_CMDS;
    }

    /**
     * cmd=report_info: the template path, title, view policy and sheet names of the session.
     */
    public static class ReportInfoCMD implements ActionCMD {
        public String getCMD() {
            return "report_info";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            SessionIDInfor infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            if (!(infor instanceof ReportSessionIDInfor)) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            ReportSessionIDInfor rsi = (ReportSessionIDInfor) infor;
            JSONObject jo = new JSONObject();
            jo.put("sessionID", sessionID);
            jo.put("path", rsi.getBookPath());
            jo.put("title", rsi.getWebTitle());
            // A null policy is put as null, and org.json's put then leaves "policy" out of the
            // answer.
            jo.put("policy", rsi.getPolicy() == null ? null : rsi.getPolicy().panelType());
            JSONArray sheets = new JSONArray();
            // The sheet names follow the report order: index 0 first, up to getReportCount() - 1.
            for (int i = 0, count = rsi.getReportCount(); i < count; i++) {
                sheets.put(rsi.getReportName(i));
            }
            jo.put("sheets", sheets);
            WebUtils.printAsJSON(res, jo);
        }
    }

    /**
     * cmd=printover: the print applet tells whether its printing is over (printvalue=true) or has
     * begun (false).
     */
    public static class PrintOverCMD implements ActionCMD {
        public String getCMD() {
            return "printover";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            SessionIDInfor infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            // Unlike the other commands, an unknown session answers no error here. Only the exact
            // string "true" marks printing over. Any other value, missing included, sets it to
            // false.
            if (infor instanceof ReportSessionIDInfor) {
                ((ReportSessionIDInfor) infor).setAppletPrintOver("true".equals(WebUtils.getHTTPRequestParameter(req, "printvalue")));
            }
            // The answer is "true" only when a report session was found and its flag set, else
            // "false".
            WebUtils.printAsString(res, String.valueOf(infor instanceof ReportSessionIDInfor));
        }
    }
}
