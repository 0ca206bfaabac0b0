/*
 * Saves the printing options sent from the client into the global configuration, then writes the
 * configuration resource. Four popup and fit-paper flags are set, and the server printer list is
 * replaced. The reply is "success", or the exception message when a JSONException is caught.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import org.json.JSONException;
import com.fr.report.web.Printer;
import com.fr.stable.StringUtils;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  打印设置
 */
public class PrintSetCMD extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "sc_print_set";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        boolean isPopupFlashPrintSetting;
        boolean isPopupPdfPrintSetting;
        boolean isPopupAppletPrintSetting;
        boolean isFitPaper;
        // The writer is opened before the try block, so a caught JSONException can still reply
        // through it.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        String returns = "success";
        try {
            // Boolean.valueOf gives true only for "true", ignoring case. A missing parameter turns
            // the setting off.
            isPopupFlashPrintSetting = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req,
                    "isPopupFlashPrintSetting")).booleanValue();
            ConfigManager.getInstance().setPopupFlashPrintSetting(isPopupFlashPrintSetting);

            isFitPaper = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFitPaper")).booleanValue();
            ConfigManager.getInstance().setFitPaper(isFitPaper);

            isPopupPdfPrintSetting = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req,
                    "isPopupPdfPrintSetting")).booleanValue();
            ConfigManager.getInstance().setPopupPdfPrintSetting(isPopupPdfPrintSetting);

            isPopupAppletPrintSetting = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req,
                    "isPopupAppletPrintSetting")).booleanValue();
            ConfigManager.getInstance().setPopupAppletPrintSetting(isPopupAppletPrintSetting);

            String serverActivePrinterList = WebUtils.getHTTPRequestParameter(req, "serverActivePrinterList");
            String[] serverPrinters = new String[0];
            // A blank list leaves an empty array. "p1,p2" splits into two names, with no trimming
            // of spaces.
            if (!StringUtils.isBlank(serverActivePrinterList)) {
                serverPrinters = serverActivePrinterList.split(",");
            }
            ReportWebAttr reportconfig = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            // Without this, setPrinter below would have no report attribute to attach to when the
            // global attribute was never stored.
            if (reportconfig == null) {
            	reportconfig = new ReportWebAttr();
                ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, reportconfig);
            }
            // A new Printer is attached each time, so the saved list is always exactly the one in
            // this request, and earlier entries are replaced.
            Printer printerconfig = new Printer();
            reportconfig.setPrinter(printerconfig);
            printerconfig.setPrinters(serverPrinters);
            // The write happens only after all settings are applied. Any exception other than
            // JSONException propagates, and no reply is written.
            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            returns = e.getMessage();
        }
        pw.write(returns);
        pw.flush();
        pw.close();
    }
}
