package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that can't be served (an unknown or timed-out session...) with an error page.
 */
public class ErrorHandlerHelper {

    private static final ErrorHandlerHelper HANDLER = new ErrorHandlerHelper();

    private ErrorHandlerHelper() {
    }

    /**
     * The handler of the server.
     */
    public static ErrorHandlerHelper getErrorHandler() {
        return HANDLER;
    }

    /**
     * Logs the message and answers it as an HTML error page (status 400).
     */
    public void error(HttpServletRequest req, HttpServletResponse res, String message) {
        FRContext.getLogger().error(message);
        try {
            // The status can't be set once the response is committed; the page body is still
            // written.
            if (!res.isCommitted()) {
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
            res.setContentType("text/html");
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("<html><head><title>Error</title></head><body><div class=\"error\">");
            // Escaped so the message shows as text instead of markup.
            writer.print(escape(message));
            writer.print("</div></body></html>");
            writer.flush();
            writer.close();
        } catch (Exception e) {
            // Failures while writing are only logged, so the caller never sees them.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(text.length());
        // One char at a time, so an "&" that was added is never escaped again: "a<b" becomes
        // "a&lt;b".
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
