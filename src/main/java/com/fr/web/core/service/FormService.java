package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.core.action.FormSourceAction;
import com.fr.web.core.action.SetSourceValueAction;
import com.fr.web.core.action.WriteFormContentCMD;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's form service (op=fr_form): the opened forms (formlet sessions) and their content
 * (cmd=write_f_content).
 */
public class FormService extends CommandService {

    /**
     * These are the commands that need a session. FormInfoCMD is this file's own.
     */
    private static final ActionCMD[] CMDS = {new FormInfoCMD(), new WriteFormContentCMD(),
            new FormSourceAction(), new SetSourceValueAction()};

    public String actionOP() {
        return "fr_form";
    }

    protected ActionCMD[] sessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=form_info: the template path and the data set names of the session's form, as JSON.
     */
    public static class FormInfoCMD implements ActionCMD {
        public String getCMD() {
            return "form_info";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            SessionIDInfor infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
            // Null, timed-out and report (non-form) sessions all get the time-out error.
            if (!(infor instanceof FormSessionIDInfor)) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            FormSessionIDInfor fsi = (FormSessionIDInfor) infor;
            JSONObject jo = new JSONObject();
            jo.put("sessionID", sessionID);
            jo.put("path", fsi.getBookPath());
            JSONArray names = new JSONArray();
            // A session whose form is null answers "tabledata": [], and the answer still carries
            // sessionID and path.
            for (Iterator it = fsi.getForm2Show() == null ? null : fsi.getForm2Show().getTableDataNameIterator(); it != null && it.hasNext(); ) {
                names.put(it.next());
            }
            jo.put("tabledata", names);
            WebUtils.printAsJSON(res, jo);
        }
    }
}
