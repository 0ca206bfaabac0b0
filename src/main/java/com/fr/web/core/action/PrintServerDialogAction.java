/*
 * Prints a session's print-preview pages on the server and answers plain text "true", or "false"
 * on a PrinterException. The "range" parameter picks the pages: "all" or absent takes the whole
 * preview set, "current" takes the one page at pageIndex, and "specify" takes a comma list of page
 * indexes. Chosen pages are wrapped into an "ArrayPageSet" built through StableFactory. A
 * non-blank serverPrinter names the printer; otherwise null is passed.
 */
package com.fr.web.core.action;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.cache.list.IntList;
import com.fr.print.PrintUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.awt.print.PrinterException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintServerDialogAction implements ActionCMD {

    public PrintServerDialogAction() {

    }

    public String getCMD() {
        return "submit_print_server_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) ReportSessionRegistry.getSessionInfor(sessionID);

        // An unknown or expired session is reported through the error handler, and nothing is
        // printed.
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // For a range value other than the three handled, pageSet is still null when print is
        // called.
        PageSetProvider pageSet = null;

        String range = WebUtils.getHTTPRequestParameter(req, "range");
        if (range == null || range.equals("all")) {
            pageSet = infor.getPrintPreviewPageSet4Traversing();
        } else if (range.equals("current")) {
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
            pageSet = (PageSetProvider) StableFactory.createNewObject("ArrayPageSet",
                    new Object[]{new ReportPageProvider[]{infor.getPrintPreviewReportPage(pageIndex)}, Boolean.valueOf(false)});
        } else if (range.equals("specify")) {
            String specify = WebUtils.getHTTPRequestParameter(req, "specify");

            List list = new ArrayList();
            // Indexes are parsed as decimals split on commas and sorted before removeEqual runs,
            // so pages are fetched in ascending order. For example, "3,1" becomes 1 then 3.
            IntList shows = IntList.toIntListDecimal(specify, ',');
            shows.sort();
            shows.removeEqual();
            for (int i = 0; i < shows.size(); i++) {
                list.add(infor.getPrintPreviewReportPage(shows.get(i)));
            }
            pageSet = (PageSetProvider) StableFactory.createNewObject("ArrayPageSet",
                    new Object[]{(ReportPageProvider[]) list.toArray(new ReportPageProvider[list.size()]), Boolean.valueOf(false)});
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        try {
            String serverPrinter = WebUtils.getHTTPRequestParameter(req, "serverPrinter");
            if(StringUtils.isNotBlank(serverPrinter)) {
                PrintUtils.print(pageSet, false, serverPrinter);
            } else {
                PrintUtils.print(pageSet, false, null);
            }
            // Only PrinterException is caught here; any other exception leaves this method before
            // the writer is flushed.
            pw.print(true);
        } catch (PrinterException e) {
            e.printStackTrace();
            pw.print(false);
        }
        pw.flush();
        pw.close();
    }

}
