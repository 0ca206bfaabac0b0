/*
 * Dispatches the "fr_pdfprint" op to one of three PDF print handlers through WebActionsDispatcher,
 * which works without a session ID.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PDF打印请求的分发.
 *
 */
public class PdfPrintAction2 extends BaseService {
    /**
     * One shared array serves every request, so each handler instance is reused across calls.
     */
    private static ActionNoSessionCMD[] HANDLERS = new ActionNoSessionCMD[]{
            new PdfPrintAction(),
            new PdfPrintJobAction(),
            new PdfPrintStatusAction()
    };


    public String actionOP() {
        return "fr_pdfprint";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, HANDLERS);
    }


}
