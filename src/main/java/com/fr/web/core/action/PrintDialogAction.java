package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The print dialog's data: how many pages the session prints and the server's printers, for
 * submit_print_server_dialog (range all / current / specify).
 */
public class PrintDialogAction implements ActionCMD {

    public String getCMD() {
        return "print_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        JSONObject jo = new JSONObject();
        // Echoed so the dialog can submit with the same session.
        jo.put("sessionID", sessionID);
        jo.put("pageCount", rsi.getPrintPageCount());
        JSONArray printers = new JSONArray();
        String[] names = rsi.getServerPrinterNames();
        // A null printer list still sends an empty serverPrinters array.
        for (int i = 0; names != null && i < names.length; i++) {
            printers.put(names[i]);
        }
        jo.put("serverPrinters", printers);
        WebUtils.printAsJSON(res, jo);
    }
}
