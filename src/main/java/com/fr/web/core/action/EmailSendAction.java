package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Mails the session's report page (the request's pn, as HTML) as an attachment, with the message
 * (subject, content) to the addresses in to, cc and bcc (each comma separated); answers
 * {"success"} and, when it fails or has no address, the "message".
 */
public class EmailSendAction implements ActionCMD {

    public String getCMD() {
        return "send_email";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(sessionID);
        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String to = WebUtils.getHTTPRequestParameter(req, "to");
        String cc = WebUtils.getHTTPRequestParameter(req, "cc");
        String bcc = WebUtils.getHTTPRequestParameter(req, "bcc");
        JSONObject jo = new JSONObject();
        // Only when all three are blank. One address in any of them is enough to send.
        if (StringUtils.isBlank(to) && StringUtils.isBlank(cc) && StringUtils.isBlank(bcc)) {
            jo.put("success", false).put("message", "No address to send the mail to.");
            WebUtils.printAsJSON(res, jo);
            return;
        }
        // createTempFile reserves a unique name. Deleting it and creating a directory of that name
        // lets the attachment carry the report title as its file name.
        File dir = File.createTempFile("mail", "");
        dir.delete();
        dir.mkdirs();
        // Characters that file names cannot hold become "_". For example, "Sales/Q1" gives
        // "Sales_Q1.html". A blank title gives "report".
        String title = StringUtils.isBlank(info.getWebTitle()) ? "report" : info.getWebTitle().replaceAll("[\\\\/:*?\"<>|]", "_");
        File page = new File(dir, title + ".html");
        try {
            OutputStream out = new FileOutputStream(page);
            try {
                // The page is written before sending. A failure here is answered like a failed
                // send.
                out.write(pageHtml(sessionID, req, res));
            } finally {
                out.close();
            }
            // A blank subject falls back to the title, and blank content to an empty string.
            ConfigManager.getInstance().getEmailManager().send(to, cc, bcc,
                    WebUtils.getHTTPRequestParameter(req, "from"),
                    StringUtils.isBlank(WebUtils.getHTTPRequestParameter(req, "subject")) ? title : WebUtils.getHTTPRequestParameter(req, "subject"),
                    StringUtils.isBlank(WebUtils.getHTTPRequestParameter(req, "content")) ? "" : WebUtils.getHTTPRequestParameter(req, "content"),
                    new File[]{page});
            jo.put("success", true);
        } catch (Exception e) {
            // String.valueOf turns a missing message into "null".
            jo.put("success", false).put("message", String.valueOf(e.getMessage()));
        } finally {
            // The page must go first: delete removes a directory only when it is empty. Both run
            // whether or not the mail was sent.
            page.delete();
            dir.delete();
        }
        WebUtils.printAsJSON(res, jo);
    }

    /**
     * The page's HTML as the page_content service writes it.
     */
    private static byte[] pageHtml(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The page is captured in memory, not written to the real response.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // isReady always answers true, and no listener is kept: writes go straight into the
        // buffer.
        final ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) {
                buffer.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        // The content type is kept in the wrapper and the charset is dropped. These calls from
        // page_content never reach the real response.
        HttpServletResponseWrapper wrapper = new HttpServletResponseWrapper(res) {
            private String contentType;

            public ServletOutputStream getOutputStream() {
                return stream;
            }

            public PrintWriter getWriter() throws IOException {
                // Text goes into the buffer as UTF-8. Each call makes a new writer, and text
                // reaches the buffer only once that writer is flushed.
                return new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));
            }

            public void setContentType(String type) {
                contentType = type;
            }

            public String getContentType() {
                return contentType;
            }

            public void setCharacterEncoding(String charset) {
            }
        };
        PageContentService.PageContentHelper helper = new PageContentService.PageContentHelper() {
            // the mail carries the page asked for, the first one when none is named
            protected com.fr.base.page.ReportPageProvider findReportPage(HttpServletRequest req, ReportSessionIDInfor rsi, int pageNumber) {
                return super.findReportPage(req, rsi, Math.max(pageNumber, 1));
            }
        };
        helper.writePageContent(sessionID, req, wrapper);
        return buffer.toByteArray();
    }
}
