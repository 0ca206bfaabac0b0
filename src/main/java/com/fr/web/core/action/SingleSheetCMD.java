/*
 * Answers whether the session's print-preview page set holds a single sheet, writing "true" or
 * "false" as plain text. It first logs an error if the applet print jar for the running version is
 * missing from the web report folder, but replies anyway. An expired session gets no reply body.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.page.PageSetChainProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.general.Inter;
import com.fr.stable.Consts;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单sheet打印的模块
 */
public class SingleSheetCMD implements ActionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        if (reportSessionIDInfor == null) { // 若超时
            return;
        }
        checkAppletJar();
        PageSetProvider provider = reportSessionIDInfor.getPrintPreviewPageSet4Traversing();
        boolean sheetSingle = true;
        if (provider instanceof PageSetChainProvider) {
            PageSetChainProvider pageSetChainProvider = (PageSetChainProvider) provider;
            // Only a page-set chain can report more than one sheet. A chain of length 1, or any
            // other provider including null, counts as single.
            sheetSingle = (pageSetChainProvider.getChainInfosLength() == 1);
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write(sheetSingle + "");
        out.flush();
        out.close();
    }

    private void checkAppletJar() {
        // The jar name embeds Consts.VERSION, so the file must match the running version exactly.
        String appletName = "fr-applet-" + Consts.VERSION + ".jar";
        File appletFile = new File(FRContext.getCurrentEnv().getWebReportPath() + File.separator + appletName);
        if (!appletFile.exists()) {
            FRContext.getLogger().error(Inter.getLocText("NS_print_noApplet"));
        }
    }

/**
 返回操作码
 @return 操作码
 */
    public String getCMD() {
        return "is_singleSheet";
    }
}
